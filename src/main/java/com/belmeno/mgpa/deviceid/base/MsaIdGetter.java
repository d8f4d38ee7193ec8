/*
 * Gets the OAID by binding the MSA service and reading it from the returned binder. When the
 * package is absent it reports not supported at once. Otherwise binding goes through
 * ServiceIdGetter, whose replacement callback unbinds before forwarding, and the result arrives
 * asynchronously from onServiceConnected.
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
import com.belmeno.mgpa.deviceid.utils.OSUtil;

public class MsaIdGetter extends ServiceIdGetter {

    public MsaIdGetter(Context context, IDeviceIDGetter callback) {
        super(context, callback);
    }

    public void requestMsaId(){
        if (!OSUtil.checkAppExsits(context, "com.mdid.msa")) {
            LogUtil.debug("This device is not support for getting device id.");
            callback.onComplete(DeviceIDResult.VENDOR_NOT_SUPPORT, null);
            return;
        }

        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.mdid.msa", "com.mdid.msa.service.MsaKlService"));
        intent.setAction("com.bun.msa.action.start.service");
        // The extras pass this app's package name and a true flag under the service's parameter
        // keys.
        intent.putExtra("com.bun.msa.param.pkgname", context.getPackageName());
        intent.putExtra("com.bun.msa.param.runinset", true);

        this.bindIdService(intent, new BinderCallback() {

            @Override
            public void onBinderReady(IBinder s) {
                fetchMsaIdFromBinder(s);
            }
        });
    }

    /**
     * Runs inside onServiceConnected. An empty ID maps to the empty-result status and any
     * exception from the remote call maps to the exception status; each outcome releases the
     * binding through the wrapped callback.
     */
    public void fetchMsaIdFromBinder(IBinder binder)  {
        try{
            String oaid = MsaInterfaceHolder.holder.asInterface(binder).getOaid();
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
