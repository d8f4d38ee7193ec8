package com.tencent.gcloud.gpm.receiver;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.PowerManager;

import com.tencent.gcloud.gpm.apm.ApmInfoMgr;
import com.tencent.gcloud.gpm.apm.Constant;
import com.tencent.gcloud.gpm.jni.GPMNativeHelper;
import com.tencent.gcloud.gpm.utils.GPMLogger;

public class BatteryMgr {

    /**
     * The system power-save switch; manufacturer is kept for makers whose own mode is reported
     * through it as well.
     */
    public static boolean isBatterySaveMode(Context context, String manufacturer) {
        try {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            return pm != null && pm.isPowerSaveMode();
        } catch (Exception e) {
            GPMLogger.e("battery save mode of " + manufacturer + ": " + e.getMessage());
            return false;
        }
    }

    /**
     * Reads the sticky battery broadcast and posts it as a manual sample; with energy the current
     * is read too.
     */
    public static void postBatteryInfoManual(Context context, boolean energy) {
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery != null) {
            postBatteryInfo(battery, Constant.BATTREY_INFO_TYPE_MANUAL);
        }
        if (energy) {
            ApmInfoMgr.getInstance().setCurrentNow(getBatteryCurrent(context));
        }
    }

    /**
     * Posts one battery broadcast to native code and keeps its values for the info getters.
     */
    static void postBatteryInfo(Intent battery, int infoType) {
        int plug = battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
        int status = battery.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
        int health = battery.getIntExtra(BatteryManager.EXTRA_HEALTH, 0);
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        int voltage = battery.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
        int temperature = battery.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
        ApmInfoMgr info = ApmInfoMgr.getInstance();
        info.setVoltage(voltage);
        info.setStatus(status);
        info.setBatteryTemp(temperature);
        GPMNativeHelper.postBatteryInfo(plug, status, health, level, scale, voltage, temperature, infoType);
    }

    /**
     * Instantaneous battery current in microamperes, 0 when unknown.
     */
    public static int getBatteryCurrent(Context context) {
        BatteryManager bm = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        if (bm == null) {
            return 0;
        }
        int current = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW);
        return current == Integer.MIN_VALUE ? 0 : current;
    }
}
