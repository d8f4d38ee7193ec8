/*
 * Fetches the Huawei OAID, first from system settings and then from the Huawei ID service.
 * getOaidBySetting reads the settings value and calls bindOaidService only when that value is
 * null. bindOaidService picks an ID package, binds its open-device service and queries the binder
 * on a new thread. HonorDeviceIdGetter also enters through getOaidBySetting when the Honor service
 * is unavailable.
 */
package com.belmeno.mgpa.deviceid.base;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.text.TextUtils;

import com.belmeno.mgpa.deviceid.DeviceIDResult;
import com.belmeno.mgpa.deviceid.IDeviceIDGetter;
import com.belmeno.mgpa.deviceid.utils.LogUtil;
import com.belmeno.mgpa.deviceid.utils.OSUtil;

public class HuaweiDeviceIdGetter extends ServiceIdGetter {

    public HuaweiDeviceIdGetter(Context context, IDeviceIDGetter callback) {
        super(context, callback);

    }

    private String getSettingOaid() {
        String oaid = null;
        // The settings reads are gated to API 24 (N) and above. Below that the result is null, so
        // the service path is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                oaid = Settings.Global.getString(context.getContentResolver(), "pps_oaid");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return oaid;
    }

    private boolean isTrackLimited() {
        boolean isLimited = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            String limited = Settings.Global.getString(context.getContentResolver(), "pps_track_limit");
            // Boolean.parseBoolean gives false for null or for any text other than true, ignoring
            // case.
            isLimited = Boolean.parseBoolean(limited);
        }
        return isLimited;
    }

    public void getOaidBySetting() {
        // The limit flag is only logged and does not change which path runs.
        boolean limited = isTrackLimited();
        String oaid = getSettingOaid();
        LogUtil.debug("get device id by setting, limit: " + limited + " , oaid: " + oaid);
        // Only null falls through to the service; an empty string from settings is still passed on
        // as SUCCESS.
        if (oaid != null) {
            LogUtil.print("get huawei device id by setting success!");
            callback.onComplete(DeviceIDResult.SUCCESS, oaid);
        } else {
            bindOaidService();
        }
    }

    public void bindOaidService() {
        LogUtil.print("get huawei device id by setting failed! now try service.");
        String packageName = "";
        // Prefers the phone ID app, then the TV variant, and uses the HMS core package when
        // neither is found, without checking that it exists.
        if (OSUtil.checkAppExsits(context, "com.huawei.hwid")) {
            packageName = "com.huawei.hwid";
        } else if (OSUtil.checkAppExsits(context, "com.huawei.hwid.tv")) {
            packageName = "com.huawei.hwid.tv";
        } else {
            packageName = "com.huawei.hms";
        }
        final Intent intent = new Intent("com.uodis.opendevice.OPENIDS_SERVICE");
        intent.setPackage(packageName);
        bindIdService(intent, new BinderCallback() {
            @Override
            public void onBinderReady(final IBinder binder) {
                LogUtil.print("huawei device id service connected success! start to check oaid!");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        handleBinder(binder);
                    }
                }).start();
            }
        });

    }

    private void handleBinder(IBinder binder) {
        try {
            HuaweiAidl aidl = HuaweiAidl.HuaweiAidlStub.asInterface(binder);
            String oaid = aidl.getOaid();
            // The limit status is only logged; the result depends on the ID alone.
            boolean limit = aidl.isLimited();
            LogUtil.debug("huawei device limit status: " + limit + " , oaid: " + oaid);
            if (TextUtils.isEmpty(oaid)) {
                callback.onComplete(DeviceIDResult.OAID_GET_NULL, null);
            } else {
                callback.onComplete(DeviceIDResult.SUCCESS, oaid);
            }
        } catch (Exception e) {
            LogUtil.error("get device id exception!", e);
            callback.onComplete(DeviceIDResult.OAID_GET_EXCEPTION, null);
        }
    }
}
