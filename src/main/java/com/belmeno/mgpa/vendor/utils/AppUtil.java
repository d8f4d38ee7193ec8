package com.belmeno.mgpa.vendor.utils;

import android.content.Context;

/**
 * The app the bridges run in, set when a bridge check starts.
 */
public final class AppUtil {
    private static Context appContext;

    private AppUtil() {
    }

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static String getGamePackageName() {
        return appContext.getPackageName();
    }
}
