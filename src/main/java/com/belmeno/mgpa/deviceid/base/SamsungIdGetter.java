/*
 * Gets the OAID from the device-ID service by binding it and calling getOaid on the returned
 * binder. A missing service package is reported as not supported at once. Otherwise
 * ServiceIdGetter binds the service, and the result is reported from onServiceConnected through
 * the wrapped callback, which unbinds first.
 */
package com.belmeno.mgpa.deviceid.base;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.belmeno.mgpa.deviceid.DeviceIDResult;
import com.belmeno.mgpa.deviceid.IDeviceIDGetter;
import com.belmeno.mgpa.deviceid.utils.LogUtil;
import com.belmeno.mgpa.deviceid.utils.OSUtil;

public class SamsungIdGetter extends ServiceIdGetter {

    public SamsungIdGetter(Context context, IDeviceIDGetter callback) {
        super(context, callback);
    }

    /**
     * An empty ID maps to the empty-result status, and any exception from the remote call maps to
     * the exception status.
     */
    private void fetchOaidFromBinder(IBinder binder) {
        try {
            String oaid = SamsungInterfaceHolder.holder.asInterface(binder).getOaid();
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

    public void requestSamsungOaid(){
        if (!OSUtil.checkAppExsits(context, "com.samsung.android.deviceidservice")) {
            // This log goes straight to android.util.Log under its own tag rather than through
            // LogUtil.
            Log.d("MTGPA_IDGetter", "This device is not support for getting device id.");
            callback.onComplete(DeviceIDResult.VENDOR_NOT_SUPPORT, null);
            return;
        }

        Intent intent = new Intent();
        // The intent only names the component; no action or extras are set.
        intent.setComponent(new ComponentName("com.samsung.android.deviceidservice", "com.samsung.android.deviceidservice.DeviceIdService"));
        this.bindIdService(intent, new BinderCallback() {
            @Override
            public void onBinderReady(IBinder binder) {
                SamsungIdGetter.this.fetchOaidFromBinder(binder);
            }
        });
    }
}
