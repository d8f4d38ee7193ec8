/*
 * Provides a manufacturer check, a posture read from a global setting and turned into
 * FoldScreenHelper status values, and a system-property test that FoldDeviceDetector uses.
 */
package com.belmeno.mgpa.foldscreen.impl;

import android.app.Activity;
import android.os.Build;
import android.provider.Settings;

import java.lang.reflect.Method;
import java.util.Locale;

/**
 * 判断是否是小米折叠屏手机
 */
public class XiaomiFoldDetector {
    public static int getPostureState(Activity activity) {
        if (activity == null) {
            return -1;
        }
        // Setting values 1, 2 and 3 become STATUS_FOLD (2), STATUS_HALF_FOLD (1) and STATUS_FLAT
        // (0). A missing setting reads as 0 and, like any other value, gives UNKNOWN (-1).
        int ret = -1;
        // Settings.Global exists from API 17, so on older versions the result stays -1.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            int state = Settings.Global.getInt(activity.getContentResolver(), "device_posture", 0);
            if (state == 1) {
                ret = 2;
            } else if (state == 2) {
                ret = 1;
            } else if (state == 3) {
                ret = 0;
            }
        }
        return ret;
    }

    public static boolean isXiaomiDevice() {
        return "xiaomi".equals(Build.MANUFACTURER.toLowerCase(Locale.ROOT));
    }

    public static boolean hasMultiDisplayProperty() {
        boolean result = false;
        try {
            // SystemProperties is reached by reflection. Only the value 2 counts, and a missing
            // property (default 0) or any reflection failure gives false.
            Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method getIntMethod = systemPropertiesClass.getMethod("getInt", String.class, int.class);
            int type = (int) getIntMethod.invoke(null, "persist.sys.muiltdisplay_type", 0);
            result = type == 2;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
