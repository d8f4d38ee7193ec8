// Stand-in for the ad SDK (outside code): whether a schema can open an app: it names a scheme other than the web's.
package com.qq.e.comm.plugin.util;

import android.net.Uri;
import android.text.TextUtils;

public final class LaunchUtil {
    private LaunchUtil() {
    }

    public static boolean isValidSchema(String schemaUrl) {
        if (TextUtils.isEmpty(schemaUrl)) {
            return false;
        }
        String scheme = Uri.parse(schemaUrl).getScheme();
        return !TextUtils.isEmpty(scheme) && !scheme.startsWith("http");
    }
}
