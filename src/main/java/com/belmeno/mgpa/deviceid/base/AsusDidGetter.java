/*
 * Fetches the OAID from a fixed system service component and reports the outcome through the
 * callback. connect binds the service with ServiceIdGetter.bindIdService. When the binder arrives,
 * handleBinder queries it and calls onComplete with SUCCESS, OAID_GET_NULL or OAID_GET_EXCEPTION.
 */
package com.belmeno.mgpa.deviceid.base;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.belmeno.mgpa.deviceid.DeviceIDResult;
import com.belmeno.mgpa.deviceid.IDeviceIDGetter;
import com.belmeno.mgpa.deviceid.utils.LogUtil;

public class AsusDidGetter extends ServiceIdGetter {

    public AsusDidGetter(Context context, IDeviceIDGetter callback) {
        super(context, callback);
    }

    public void connect() {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.asus.msa.SupplementaryDID", "com.asus.msa.SupplementaryDID.SupplementaryDIDService"));
        intent.setAction("com.asus.msa.action.ACCESS_DID");
        super.bindIdService(intent, new BinderCallback() {
            @Override
            public void onBinderReady(IBinder binder) {
                // Runs the query directly in the binder callback, without the worker thread that
                // the Honor and Huawei getters start.
                handleBinder(binder);
            }
        });
    }

    private void handleBinder(IBinder binder) {
        try {
            AsusDidAidl aidl = AsusDidAidl.AsusDidAidlStub.asInterface(binder);
            String oaid = aidl.getOaid();
            // A null from a failed transaction and an empty ID are both reported as OAID_GET_NULL.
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
