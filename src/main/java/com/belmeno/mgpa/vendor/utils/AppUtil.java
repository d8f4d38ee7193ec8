package com.belmeno.mgpa.vendor.utils;

import android.content.Context;

/**
 * The app the bridges run in, set when a bridge check starts: the TGPA toolkit's AppUtil under the
 * bridges' name.
 */
public final class AppUtil {

    private AppUtil() {
    }

    public static void init(Context context) {
        com.belmeno.mgpa.toolkit.util.AppUtil.init(context);
    }

    public static Context getAppContext() {
        return com.belmeno.mgpa.toolkit.util.AppUtil.getAppContext();
    }

    public static String getGamePackageName() {
        return com.belmeno.mgpa.toolkit.util.AppUtil.getGamePackageName();
    }
}
