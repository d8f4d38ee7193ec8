/*
 * Reads the OAID from a content provider on the calling thread. No cursor from the resolver means
 * not supported, no row or an empty value means an empty result, a non-empty value is reported as
 * success, and any exception gives the exception status. The cursor is closed in the finally
 * block.
 */
package com.belmeno.mgpa.deviceid.base;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.belmeno.mgpa.deviceid.DeviceIDResult;
import com.belmeno.mgpa.deviceid.IDeviceIDGetter;
import com.belmeno.mgpa.deviceid.utils.LogUtil;
import com.belmeno.mgpa.deviceid.utils.OSUtil;

public class VivoIdGetter extends AbstractIdGetter {

    public VivoIdGetter(Context context, IDeviceIDGetter callback) {
        super(context, callback);
    }

    /**
     * Supported only from API 28 and only when the system property equals "1". An unset property
     * reads as the empty default and gives false.
     */
    private boolean isVivoSupported() {
        if (Build.VERSION.SDK_INT < 28){
            // support from android 9
            return false;
        }

        String supportValue = OSUtil.getSysProperty("persist.sys.identifierid.supported","");
        return  (!TextUtils.isEmpty(supportValue) && supportValue.equals("1"));
    }

    public void queryVivoOaid() {
        Cursor provider = null;
        try {
            // The support check is only logged; the query runs regardless.
            LogUtil.debug("the device support to get id: " + isVivoSupported());
            Uri uri = Uri.parse("content://com.vivo.vms.IdProvider/IdentifierId/OAID");
            provider = context.getContentResolver().query(uri, null, null, null, null);
            if (provider == null) {
                callback.onComplete(DeviceIDResult.VENDOR_NOT_SUPPORT, null);
            } else if(provider.moveToNext()) {
                int idIndex = provider.getColumnIndex("value");
                String id = provider.getString(idIndex);
                if(!TextUtils.isEmpty(id)) {
                    callback.onComplete(DeviceIDResult.SUCCESS, id);
                } else {
                    callback.onComplete(DeviceIDResult.OAID_GET_NULL, null);
                }
            } else {
                callback.onComplete(DeviceIDResult.OAID_GET_NULL, null);
            }
        } catch (Exception e) {
            LogUtil.error("get device id exception.", e);
            callback.onComplete(DeviceIDResult.OAID_GET_EXCEPTION, null);
        } finally {
            if (provider != null) {
                provider.close();
            }
        }
    }
}
