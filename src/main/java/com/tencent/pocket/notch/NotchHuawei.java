/*
 * Detects a display cutout through a vendor utility class loaded by name from the context's class
 * loader. On a device without that class or method, the exception is logged and the defaults are
 * returned. isModel tells whether a manufacturer string belongs to this vendor.
 */
package com.tencent.pocket.notch;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.Locale;

public class NotchHuawei implements INotchInfo {
    public boolean isNotchScreen(Context context) {
        boolean ret = false;
        try {
            ClassLoader cl = context.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            // The result is compared by its lowercase text, so only a value that prints as true
            // gives true.
            Object retObj = get.invoke(HwNotchSizeUtil);
            if (retObj != null) {
                ret = retObj.toString().toLowerCase(Locale.ENGLISH).equals("true");
            }
        } catch (Exception e) {
            Log.e("NotchHuawei", "isNotchScreen Exception:" + e.getMessage());
        }
        return ret;
    }

    public int[] getNotchSize(Context context) {
        // {44, 0} is kept only when the lookup or the call throws. Otherwise the returned array
        // replaces it as is.
        int[] ret = new int[] { 44, 0 };
        try {
            ClassLoader cl = context.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("getNotchSize");
            ret = (int[]) get.invoke(HwNotchSizeUtil);
        } catch (Exception e) {
            Log.e("NotchHuawei", "getNotchSize Exception :" + e.getMessage());
        }
        return ret;
    }

    public static boolean isModel(String manufacturer) {
        // contains is case-sensitive, so the argument must already be lowercase. A capitalized
        // manufacturer string would not match.
        return manufacturer.contains("huawei") || manufacturer.contains("honor");
    }
}
