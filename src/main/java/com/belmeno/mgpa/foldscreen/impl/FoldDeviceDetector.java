/*
 * Decides once whether the device is foldable, picking a vendor check by the lowercased
 * Build.MANUFACTURER and caching the answer in static fields. Unlisted manufacturers count as not
 * foldable. The Honor and Samsung checks need the application context stored by
 * FoldScreenHelper.init. If they run before init, they give false, and that false stays cached.
 */
package com.belmeno.mgpa.foldscreen.impl;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.belmeno.mgpa.foldscreen.FoldScreenHelper;

import java.lang.reflect.Method;
import java.util.Locale;

public class FoldDeviceDetector {

    public static boolean cachedResult = false;
    public static boolean initialized = false;

    public static boolean isFoldDevice() {
        if (initialized) {
            return cachedResult;
        }

        cachedResult = detectByManufacturer();
        initialized = true;
        return cachedResult;
    }

    public static boolean detectByManufacturer() {
        // Locale.ROOT keeps the lowercasing independent of the user's locale, so the switch labels
        // match on every locale.
        String manufacturer = Build.MANUFACTURER.toLowerCase(Locale.ROOT);
        switch (manufacturer) {
            case "huawei":
                return isHuaweiFold();
            case "xiaomi":
                return isXiaomiFold();
            case "honor":
                return isHonorFold();
            case "samsung":
                return isSamsungFold();
            case "vivo":
                return isVivoFold();
            case "oppo":
                return isOppoFold();
            default:
                return false;
        }
    }

    public static boolean isHuaweiFold() {
        return HuaweiFoldDetector.isHuaweiFoldDevice();
    }

    public static boolean isXiaomiFold() {
        return XiaomiFoldDetector.hasMultiDisplayProperty();
    }

    public static boolean isHonorFold() {
        Context context = FoldScreenHelper.getInstance().getAppContext();
        PackageManager packageManager;
        if (context != null && (packageManager = context.getPackageManager()) != null) {
            return packageManager.hasSystemFeature("com.hihonor.hardware.sensor.posture");
        }
        return false;
    }

    public static boolean isSamsungFold() {
        return SamsungFoldDetector.isSamsungFoldDevice();
    }

    public static boolean isVivoFold() {
        try {
            // The class is looked up by reflection and may be absent; any failure, such as a
            // missing class or method, is printed and treated as not foldable. Only a result equal
            // to "foldable" counts.
            Class<?> ftDeviceInfoClass = Class.forName("android.util.FtDeviceInfo");
            Method getDeviceTypeMethod = ftDeviceInfoClass.getMethod("getDeviceType");
            Object invoke = getDeviceTypeMethod.invoke(ftDeviceInfoClass);
            return "foldable".equals(invoke);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean isOppoFold() {
        boolean isSupportFold = false;
        try {
            Class<?> featureManagerClass = Class.forName("com.oplus.content.OplusFeatureConfigManager");
            Method getInstanceMethod = featureManagerClass.getMethod("getInstance");
            // getInstance is invoked with a null receiver, so it is called as a static method. A
            // hasFeature result that is not a Boolean, or any reflection failure, leaves the
            // answer false.
            Object instance = getInstanceMethod.invoke(null);
            Method hasFeatureMethod = featureManagerClass.getDeclaredMethod("hasFeature", String.class);
            Object result = hasFeatureMethod.invoke(instance, "oplus.hardware.type.fold");
            if (result instanceof Boolean) {
                isSupportFold = (boolean) result;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isSupportFold;
    }
}
