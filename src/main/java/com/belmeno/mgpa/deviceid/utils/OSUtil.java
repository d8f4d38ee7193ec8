package com.belmeno.mgpa.deviceid.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import java.lang.reflect.Method;

public class OSUtil {

    /**
     * True when the package is installed; a missing package or a failed lookup gives false.
     */
    public static boolean checkAppExsits(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        } catch (Exception e) {
            LogUtil.error("check app exists exception.", e);
            return false;
        }
    }

    /**
     * Reads a system property through the hidden android.os.SystemProperties; defValue when it is
     * unset or cannot be read.
     */
    public static String getSysProperty(String key, String defValue) {
        try {
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            Method get = systemProperties.getMethod("get", String.class, String.class);
            return (String) get.invoke(null, key, defValue);
        } catch (Exception e) {
            LogUtil.error("get system property exception.", e);
            return defValue;
        }
    }
}
