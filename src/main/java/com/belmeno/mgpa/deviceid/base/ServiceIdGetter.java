/*
 * Shared binding step for the service-based getters: bindIdService binds a vendor service and
 * passes the binder to the caller's BinderCallback once connected. It swaps the shared callback
 * field for a wrapper, so any later onComplete from the subclass first unbinds and then reaches
 * the original listener. Subclasses therefore report through callback after calling bindIdService.
 */
package com.belmeno.mgpa.deviceid.base;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.belmeno.mgpa.deviceid.DeviceIDResult;
import com.belmeno.mgpa.deviceid.IDeviceIDGetter;
import com.belmeno.mgpa.deviceid.utils.LogUtil;

class ServiceIdGetter extends AbstractIdGetter {

    public interface BinderCallback {
        void onBinderReady(IBinder binder);
    }

    public ServiceIdGetter(Context context, IDeviceIDGetter callback){
        super(context, callback);
    }

    public void bindIdService(Intent intent, final BinderCallback binderCallback){
        // The original listener is captured before the field is replaced, so the wrapper forwards
        // to it rather than to itself.
        final IDeviceIDGetter reply = callback;
        final ServiceConnection serviceConnection  = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                LogUtil.debug("the service has been connected.");
                binderCallback.onBinderReady(iBinder);
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                LogUtil.debug("this service has been disconnected.");
            }
        };
        // The binding is released once the result is reported; some getters read the binder on
        // their own thread or get the result through a later callback, so it stays bound until then.
        callback = new IDeviceIDGetter() {
            @Override
            public void onComplete(DeviceIDResult result, String oaid) {
                try {
                    context.unbindService(serviceConnection);
                } catch (Throwable ignored) {
                }
                reply.onComplete(result, oaid);
            }
        };

        try {
            // A false return or a thrown error still goes through the wrapper, which tries to
            // unbind, ignores any failure from that, and then reports the bind status.
            if (context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)) {
                LogUtil.print("bind vendor service success!");
            } else {
                LogUtil.debug("bind vendor service failed! maybe this device is not support to get device id.");
                callback.onComplete(DeviceIDResult.OAID_SERVICE_BIND_FAILED, null);
            }
        } catch (Throwable e) {
            LogUtil.error("bind oaid service exception!", e);
            callback.onComplete(DeviceIDResult.OAID_SERVICE_BIND_EXCEPTION, null);
        }
    }

}
