/*
 * Treats the display as having a cutout when the framework string resource
 * config_mainBuiltInDisplayCutout exists and is non-empty. The size it reports is fixed.
 */
package com.tencent.pocket.notch;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

public class NotchSamsung implements INotchInfo {
    public boolean isNotchScreen(Context context) {
        boolean ret = false;
        try {
            Resources res = context.getResources();
            // getIdentifier returns 0 for an undefined resource, which gives null and so false
            // without an exception.
            int resId = res.getIdentifier("config_mainBuiltInDisplayCutout", "string", "android");
            String str = resId > 0 ? res.getString(resId) : null;
            ret = (str != null && !str.isEmpty());
        } catch (Exception e) {
            Log.e("NotchSamsung", "isNotchScreen Exception: " + e.getMessage());
        }
        return ret;
    }

    public int[] getNotchSize(Context context) {
        return new int[] { 44, 0 };
    }

    public static boolean isModel(String manufacturer) {
        return manufacturer.contains("samsung");
    }
}
