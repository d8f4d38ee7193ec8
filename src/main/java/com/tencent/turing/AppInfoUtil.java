package com.tencent.turing;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.view.Surface;
import android.view.WindowManager;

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

    /** Pixels in density-independent pixels. */
    public static float scale(Context context, float px) {
        return px / context.getResources().getDisplayMetrics().density;
    }

    /** 1 when the screen is in landscape, else 0. */
    public static int getStatusFlag(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 1 : 0;
    }

    /** 1 when the display is turned the other way round (180 or 270 degrees), else 0. */
    public static int getTypeFlag(Context context) {
        int rotation = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        return rotation == Surface.ROTATION_180 || rotation == Surface.ROTATION_270 ? 1 : 0;
    }
}
