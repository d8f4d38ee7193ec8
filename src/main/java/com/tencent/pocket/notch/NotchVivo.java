/*
 * Asks the hidden framework class android.util.FtFeature, through reflection, whether the feature
 * flag in NOTCH_IN_SCREEN_VOIO is supported. Any failure is logged and leaves false. getNotchSize
 * always returns the fixed {44, 0}.
 */
package com.tencent.pocket.notch;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.Locale;

public class NotchVivo implements INotchInfo {
    private static final int NOTCH_IN_SCREEN_VOIO = 0x00000020;
    public boolean isNotchScreen(Context context) {
        boolean ret = false;
        try {
            ClassLoader cl = context.getClassLoader();
            Class ft = cl.loadClass("android.util.FtFeature");
            // getMethod needs the primitive int.class to match isFeatureSupport(int). invoke
            // unboxes the Integer argument.
            Method get = ft.getMethod("isFeatureSupport", new Class<?>[] {int.class});
            Object retObj = get.invoke(ft, NOTCH_IN_SCREEN_VOIO);
            if (retObj != null) {
                // Only a result whose lowercase text is true counts.
                ret = retObj.toString().toLowerCase(Locale.ENGLISH).equals("true");
            }
        } catch (Exception e) {
            Log.e("NotchVivo", "isNotchScreen Exception: " + e.getMessage());
        }
        return ret;
    }

    public int[] getNotchSize(Context context) {
        return new int[] { 44, 0 };
    }

    public static boolean isModel(String manufacturer) {
        return manufacturer.contains("vivo");
    }
}
