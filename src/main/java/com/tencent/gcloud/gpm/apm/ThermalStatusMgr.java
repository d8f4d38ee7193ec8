/*
 * Forwards device thermal status to native code on API 29+ when the THERMAL_STATUS_CHANGE feature
 * is on. A PowerManager listener posts each change while the app is in the foreground. Changes
 * that arrive in the background are dropped, so foreground() posts the current status once to
 * catch up. onDestroy() removes the listener.
 */
package com.tencent.gcloud.gpm.apm;

import android.content.Context;
import android.os.Build;
import android.os.PowerManager;

import com.tencent.gcloud.gpm.cloudcontrol.APMCCStrategy;
import com.tencent.gcloud.gpm.jni.GPMNativeHelper;
import com.tencent.gcloud.gpm.utils.GPMLogger;

public class ThermalStatusMgr implements ActivityStatusChangedInterface {

    private boolean mCCEnable = false;
    private boolean mIsBackgroud = false;
    private PowerManager.OnThermalStatusChangedListener mOnThermalStatusChangedListener = null;
    private PowerManager mPowerManager = null;
    private Context mContext;

    public ThermalStatusMgr(Context context, APMCCStrategy apmCCStrategy) {
        mContext = context;
        mCCEnable = apmCCStrategy.isFeatureEnabled("THERMAL_STATUS_CHANGE");
        if (Build.VERSION.SDK_INT >= 29 && mCCEnable) {
            mPowerManager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
            // With no PowerManager, no listener is set, and postThermalState() and onDestroy()
            // then do nothing.
            if (mPowerManager == null) {
                GPMLogger.w("PowerManager get fail");
                return;
            }

            mOnThermalStatusChangedListener = new PowerManager.OnThermalStatusChangedListener() {
                @Override
                public void onThermalStatusChanged(int status) {
                    if (!mIsBackgroud) {
                        GPMNativeHelper.postThermalStatus(status);
                    }
                }
            };
            mPowerManager.addThermalStatusListener(mOnThermalStatusChangedListener);
        }
    }

    public void postThermalState() {
        // Same conditions as the constructor; Routine calls this on its first tick to post a
        // starting value.
        if (Build.VERSION.SDK_INT >= 29 && mCCEnable && mPowerManager != null) {
            GPMNativeHelper.postThermalStatus(mPowerManager.getCurrentThermalStatus());
        }
    }

    @Override
    public void backgroud() {
        mIsBackgroud = true;
    }

    @Override
    public void foreground() {
        // Posts only on a real switch from background to foreground, which restores any change
        // dropped while away.
        if (mIsBackgroud) {
            mIsBackgroud = false;
            postThermalState();
        }
    }

    @Override
    public void onDestroy() {
        if (mOnThermalStatusChangedListener != null && Build.VERSION.SDK_INT >= 29) {
            if (mPowerManager == null) {
                GPMLogger.w("PowerManager get fail");
                return;
            }
            mPowerManager.removeThermalStatusListener(mOnThermalStatusChangedListener);
        }
    }
}
