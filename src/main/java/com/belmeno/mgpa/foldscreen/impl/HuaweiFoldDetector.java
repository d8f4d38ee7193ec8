package com.belmeno.mgpa.foldscreen.impl;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import com.belmeno.mgpa.foldscreen.FoldScreenHelper;

import java.util.Locale;

/**
 * Huawei fold phones: detected by the posture-sensor system feature, read through the fold state
 * the system keeps in a global setting.
 */
public class HuaweiFoldDetector {

    /**
     * Only a Huawei device can take the Huawei path of FoldScreenHelper.
     */
    public static boolean isFoldDevice() {
        return "huawei".equals(Build.MANUFACTURER.toLowerCase(Locale.ROOT)) && isHuaweiFoldDevice();
    }

    /**
     * Needs the helper's app context, like the Honor check; before init this gives false.
     */
    public static boolean isHuaweiFoldDevice() {
        Context context = FoldScreenHelper.getInstance().getAppContext();
        PackageManager packageManager;
        if (context != null && (packageManager = context.getPackageManager()) != null) {
            return packageManager.hasSystemFeature("com.huawei.hardware.sensor.posture");
        }
        return false;
    }

    /**
     * Maps the "hw_fold_screen_state" setting onto the helper constants: 1 (expanded) to
     * STATUS_FLAT, 2 (folded) to STATUS_FOLD, 3 (half-folded) to STATUS_HALF_FOLD; anything else,
     * including a missing setting, gives -1.
     */
    public static int getPostureState(Activity activity) {
        if (activity == null) {
            return -1;
        }
        switch (Settings.Global.getInt(activity.getContentResolver(), "hw_fold_screen_state", 0)) {
            case 1:
                return FoldScreenHelper.STATUS_FLAT;
            case 2:
                return FoldScreenHelper.STATUS_FOLD;
            case 3:
                return FoldScreenHelper.STATUS_HALF_FOLD;
            default:
                return -1;
        }
    }
}
