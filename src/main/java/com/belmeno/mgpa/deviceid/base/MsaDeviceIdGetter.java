/*
 * Fetches the OAID from the MSA supplier service in the creator package and reports it through the
 * callback. connect binds with the msa action. handleBinder then calls getOaid through
 * IdsSupplierAidl, whose descriptor names the same package, and reports SUCCESS, OAID_GET_NULL or
 * OAID_GET_EXCEPTION.
 */
package com.belmeno.mgpa.deviceid.base;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.belmeno.mgpa.deviceid.DeviceIDResult;
import com.belmeno.mgpa.deviceid.IDeviceIDGetter;
import com.belmeno.mgpa.deviceid.utils.LogUtil;

public class MsaDeviceIdGetter extends ServiceIdGetter {

    public MsaDeviceIdGetter(Context context, IDeviceIDGetter callback) {
        super(context, callback);
    }

    public void connect() {
        final Intent intent = new Intent("android.service.action.msa");
        intent.setPackage("com.android.creator");
        bindIdService(intent, new BinderCallback() {
            @Override
            public void onBinderReady(IBinder binder) {
                // The query runs in the binder callback itself, not on a new thread.
                handleBinder(binder);
            }
        });
    }

    private void handleBinder(IBinder binder) {
        try {
            IdsSupplierAidl idc = IdsSupplierAidl.IdsSupplierStub.asInterface(binder);
            String oaid = idc.getOaid();
            // A failed transaction returns null, so it counts as OAID_GET_NULL, the same as an
            // empty ID.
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
