package com.tencent.gcloud.gpm.gem.base.sys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

/**
 * Keeps the latest battery level (percent) and status from the battery broadcast; -1 until known.
 */
public class BatteryListener {
    private static volatile int sLevel = -1;
    private static volatile int sStatus = -1;
    private static Context sContext;

    private static final BroadcastReceiver sReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            update(intent);
        }
    };

    private static void update(Intent intent) {
        if (intent == null) {
            return;
        }
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        sLevel = level < 0 || scale <= 0 ? -1 : level * 100 / scale;
        sStatus = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
    }

    public static synchronized void startBatteryListener(Context context) {
        if (sContext != null || context == null) {
            return;
        }
        sContext = context.getApplicationContext();
        update(sContext.registerReceiver(sReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED)));
    }

    public static synchronized void stopBatteryListener() {
        if (sContext == null) {
            return;
        }
        try {
            sContext.unregisterReceiver(sReceiver);
        } catch (IllegalArgumentException ignored) {
        }
        sContext = null;
    }

    public static int getBatteryListenerLevel() {
        return sLevel;
    }

    public static int getBatteryListenerStatus() {
        return sStatus;
    }
}
