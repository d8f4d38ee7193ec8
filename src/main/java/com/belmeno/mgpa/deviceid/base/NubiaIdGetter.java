/*
 * Asks a content provider for the OAID through ContentProviderClient.call on the calling thread.
 * Devices below API 17, and devices where no client can be acquired, are reported as not
 * supported. Otherwise the returned Bundle decides the result, and any exception becomes the
 * exception status.
 */
package com.belmeno.mgpa.deviceid.base;

import android.content.ContentProviderClient;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.belmeno.mgpa.deviceid.DeviceIDResult;
import com.belmeno.mgpa.deviceid.IDeviceIDGetter;
import com.belmeno.mgpa.deviceid.utils.LogUtil;

public class NubiaIdGetter extends AbstractIdGetter {

    public NubiaIdGetter(Context context, IDeviceIDGetter callback) {
        super(context, callback);
    }

    public void queryNubiaOaid(){
        try {
            int currentApiLevel = android.os.Build.VERSION.SDK_INT;
            if (currentApiLevel < 17){
                LogUtil.debug("not support, the device os version is too low.");
                callback.onComplete(DeviceIDResult.VENDOR_NOT_SUPPORT, null);
                return ;
            }

            String uriString = "content://cn.nubia.identity/identity";
            final Uri uri = Uri.parse(uriString);
            final ContentProviderClient client = context.getContentResolver().acquireContentProviderClient(uri);

            if (client == null) {
                LogUtil.debug("the device get id failed, uri get null.");
                callback.onComplete(DeviceIDResult.VENDOR_NOT_SUPPORT, null);
                return;
            }

            final Bundle result = client.call("getOAID", null, null);
            // close() exists from API 24, so earlier levels release the client instead. The client
            // is let go before the Bundle is inspected, because only the Bundle is needed from
            // here on.
            if (currentApiLevel >= 24) {
                client.close();
            } else {
                client.release();
            }
            if (result == null) {
                LogUtil.debug("get device id failed, bundle is null!.");
                callback.onComplete(DeviceIDResult.OAID_GET_EXCEPTION, null);
            } else if (result.getInt("code", -1) == 0) {
                final String oaid = result.getString("id");
                if(TextUtils.isEmpty(oaid)) {
                    callback.onComplete(DeviceIDResult.OAID_GET_NULL, null);
                } else {
                    callback.onComplete(DeviceIDResult.SUCCESS, oaid);
                }
            } else {
                LogUtil.debug("get device id failed, msg: " + result.getString("message"));
                callback.onComplete(DeviceIDResult.OAID_GET_EXCEPTION, null);
            }
        } catch (Exception e) {
            LogUtil.error("get device id exception.", e);
            callback.onComplete(DeviceIDResult.OAID_GET_EXCEPTION, null);
        }
    }
}
