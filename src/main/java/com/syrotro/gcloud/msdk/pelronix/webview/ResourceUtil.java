package com.syrotro.gcloud.msdk.pelronix.webview;

import android.content.Context;

/**
 * Looks up the web view's resources by name in the app package.
 */
public class ResourceUtil {
    /**
     * @return the string's id, or 0 when the app has no string of that name
     */
    public static int getStringId(Context context, String name) {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }
}
