/*
 * Fetches the OAID from a fixed device ID service component and reports the result through the
 * callback. connect binds by explicit component name with no action. handleBinder queries the
 * binder through ZuiAidl and maps the answer to SUCCESS, OAID_GET_NULL or OAID_GET_EXCEPTION.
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

public class ZuiDeviceIdGetter extends ServiceIdGetter {

    public ZuiDeviceIdGetter(Context context, IDeviceIDGetter callback) {
        super(context, callback);
    }

    public void connect() {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.zui.deviceidservice", "com.zui.deviceidservice.DeviceidService"));
        // The shared ServiceIdGetter binding helper hands the binder over through onBinderReady.
        super.bindIdService(intent, new BinderCallback() {
            @Override
            public void onBinderReady(IBinder binder) {
                handleBinder(binder);
            }
        });
    }

    private void handleBinder(IBinder binder) {
        try {
            ZuiAidl aidl = ZuiAidl.ZuiAidlStub.asInterface(binder);
            String oaid = aidl.getOaid();
            // An empty or null ID is reported as OAID_GET_NULL, and exceptions from the lookup map
            // to OAID_GET_EXCEPTION below.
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
