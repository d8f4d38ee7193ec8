package com.syrotro.gcloud.msdk.core.policy;

import android.content.Context;

/**
 * Looks the policy screens' resources up by name in the app package; 0 when the app holds no
 * resource of that name and type.
 */
public class MSDKPolicyResourceUtil {

    private static int getIdentifier(Context context, String name, String type) {
        int id = context.getResources().getIdentifier(name, type, context.getPackageName());
        if (id == 0) {
            MSDKPolicyLog.w("resource not found: " + type + "/" + name);
        }
        return id;
    }

    public static int getLayoutId(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getStringId(Context context, String name) {
        return getIdentifier(context, name, "string");
    }

    public static int getArrayId(Context context, String name) {
        return getIdentifier(context, name, "array");
    }
}
