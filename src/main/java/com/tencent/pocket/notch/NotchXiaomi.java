/*
 * Reads the system property ro.miui.notch through the hidden SystemProperties.get(String) to
 * detect a cutout. The height comes from the framework dimen notch_height, and failures fall back
 * to {44, 0}.
 */
package com.tencent.pocket.notch;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Method;

public class NotchXiaomi implements INotchInfo {
    public boolean isNotchScreen(Context context) {
        boolean ret = false;
        try {
            ClassLoader cl = context.getClassLoader();
            Class SystemProperties = cl.loadClass("android.os.SystemProperties");
            //参数类型
            Class[] parameterTypes = new Class[] {String.class};
            Method get = SystemProperties.getMethod("get", parameterTypes);
            Object retObj = get.invoke(SystemProperties, "ro.miui.notch");
            // Only the exact string "1" gives true. Any other value, or a failed lookup, gives
            // false.
            if (retObj != null && "1".equals(retObj)) {
                ret = true;
            }
        } catch (Exception e) {
            Log.e("NotchXiaomi", "isNotchScreen Exception:" + e.getMessage());
        }
        return ret;
    }

    public int[] getNotchSize(Context context) {
        try {
            int resourceId = context.getResources().getIdentifier("notch_height", "dimen", "android");
            if (resourceId > 0) {
                // getDimensionPixelSize converts the dimension to whole pixels for this display.
                // For example, 30dp at density 3.0 gives {90, 0}.
                return new int[] {context.getResources().getDimensionPixelSize(resourceId), 0};
            }
        } catch(Exception e) {
            Log.e("NotchXiaomi", "getNotchSize Exception:" + e.getMessage());
        }
        // Reached when the dimen is undefined (resourceId 0) or the lookup throws.
        return new int[] { 44, 0 };
    }

    public static boolean isModel(String manufacturer) {
        return manufacturer.contains("xiaomi") || manufacturer.contains("redmi");
    }
}
