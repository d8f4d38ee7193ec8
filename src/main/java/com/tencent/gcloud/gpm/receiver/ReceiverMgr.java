package com.tencent.gcloud.gpm.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.PowerManager;

import com.tencent.gcloud.gpm.apm.ActivityStatusChangedInterface;
import com.tencent.gcloud.gpm.apm.Constant;
import com.tencent.gcloud.gpm.apm.NetworkUtil;
import com.tencent.gcloud.gpm.jni.GPMNativeHelper;
import com.tencent.gcloud.gpm.utils.GPMLogger;
import com.tencent.gcloud.gpm.utils.Pair;

/**
 * Battery, power-save and connectivity broadcasts, passed to native code while the app is in the
 * foreground.
 */
public class ReceiverMgr implements ActivityStatusChangedInterface {
    private Context mContext;
    private boolean mRegistered = false;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                BatteryMgr.postBatteryInfo(intent, Constant.BATTREY_INFO_TYPE_NOTIFICATION);
            } else if (PowerManager.ACTION_POWER_SAVE_MODE_CHANGED.equals(action)) {
                GPMNativeHelper.postBatterySaveMode(BatteryMgr.isBatterySaveMode(context, android.os.Build.MANUFACTURER));
            } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                Pair<Integer, Boolean> state = NetworkUtil.getNetworkState(context);
                GPMNativeHelper.postNetworkState(state.getLeft(), state.getRight());
            }
        }
    };

    public synchronized void registerStatusReceiver(Context context) {
        mContext = context.getApplicationContext();
        if (mRegistered) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        try {
            mContext.registerReceiver(mReceiver, filter);
            mRegistered = true;
        } catch (Exception e) {
            GPMLogger.e("register receiver failed: " + e.getMessage());
        }
    }

    private synchronized void unregister() {
        if (!mRegistered) {
            return;
        }
        mRegistered = false;
        try {
            mContext.unregisterReceiver(mReceiver);
        } catch (Exception e) {
            GPMLogger.e("unregister receiver failed: " + e.getMessage());
        }
    }

    @Override
    public void foreground() {
        if (mContext != null) {
            registerStatusReceiver(mContext);
        }
    }

    @Override
    public void backgroud() {
        unregister();
    }

    @Override
    public void onDestroy() {
        unregister();
    }
}
