package com.tencent.turing;

import android.app.Application;
import android.content.Context;

/**
 * The host app's names and versions as the SDK's reports give them.
 */
public final class AppInfoUtil {
    public static String nullToEmpty(String value) {
        return value == null ? "" : value;
    }

    public static String getProcessName(Context context) {
        return Application.getProcessName();
    }

    public static String getPackageName(Context context) {
        return context == null ? null : context.getPackageName();
    }

    /** The app's version name, or null when it cannot be read. */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return null;
        }
    }

    /** The screen density in dots per inch. */
    public static int getQuality(Context context) {
        return context.getResources().getDisplayMetrics().densityDpi;
    }
}
