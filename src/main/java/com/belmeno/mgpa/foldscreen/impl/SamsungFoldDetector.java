/*
 * Reads the semDisplayDeviceType field from the application's Configuration by reflection and
 * treats the values 0 and 5 as a foldable Samsung device.
 */
package com.belmeno.mgpa.foldscreen.impl;

import android.content.res.Configuration;

import com.belmeno.mgpa.foldscreen.FoldScreenHelper;

import java.lang.reflect.Field;

/**
 * 三星判断是否是折叠屏设备
 */
public class SamsungFoldDetector {
    public static int getSemDisplayDeviceType() {
        // The result stays -1 when the context is not set, the configuration is null, the field is
        // absent or the value is not an Integer; -1 never matches the foldable values.
        int semDisplayDeviceType = -1;
        try {
            if (FoldScreenHelper.getInstance().getAppContext() != null) {
                final Configuration configuration = FoldScreenHelper.getInstance().getAppContext().getResources().getConfiguration();
                if (configuration != null) {
                    Field field = configuration.getClass().getDeclaredField("semDisplayDeviceType");
                    field.setAccessible(true);
                    Object result = field.get(configuration);
                    if (result instanceof Integer) {
                        semDisplayDeviceType = Integer.valueOf((Integer) result);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return semDisplayDeviceType;
    }

    /**
     * 判断是否是三星折叠屏设备
     */
    public static boolean isSamsungFoldDevice() {
        int displayType = Integer.valueOf(getSemDisplayDeviceType());
        return displayType == 0 || displayType == 5;
    }
}
