/*
 * Queries a content provider for the OAID on the calling thread and hands the outcome to the
 * callback. No cursor from the resolver means not supported, no row or an empty value means an
 * empty result, a non-empty value is reported as success, and any exception gives the exception
 * status. The cursor is closed in the finally block on every path.
 */
package com.belmeno.mgpa.deviceid.base;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.belmeno.mgpa.deviceid.DeviceIDResult;
import com.belmeno.mgpa.deviceid.IDeviceIDGetter;
import com.belmeno.mgpa.deviceid.utils.LogUtil;

public class MeizuIdGetter extends AbstractIdGetter {

    public MeizuIdGetter(Context context, IDeviceIDGetter callback) {
        super(context, callback);
    }

    /**
     * Returns true only when the package manager resolves the provider authority; any exception is
     * swallowed and counts as not supported.
     */
    private boolean isProviderSupported() {
        boolean ret = false;
        try {
            PackageManager packageManager = context.getPackageManager();
            ProviderInfo providerInfo = packageManager.resolveContentProvider("com.meizu.flyme.openidsdk", 0);
            if(providerInfo != null) {
                ret = true;
            }
        } catch (Exception ignore) {
        }
        return ret;
    }

    public void queryMeizuOaid() {
        Uri uri = Uri.parse("content://com.meizu.flyme.openidsdk/");
        Cursor provider = null;
        try {
            // The support check only feeds this log line; the query below runs whatever it
            // returns.
            LogUtil.debug("the device support to get id: " + isProviderSupported());
            // The key goes in the selection-arguments slot with no selection string, and the ID is
            // then read from the value column of the first row.
            provider = context.getContentResolver().query(uri, null, null, new String[]{"oaid"}, null);
            if (provider == null) {
                callback.onComplete(DeviceIDResult.VENDOR_NOT_SUPPORT, null);
                return;
            }
            if (!provider.moveToFirst()) {
                callback.onComplete(DeviceIDResult.OAID_GET_NULL, null);
                return;
            }

            final String oaid = provider.getString(provider.getColumnIndex("value"));
            if(!TextUtils.isEmpty(oaid)) {
                callback.onComplete(DeviceIDResult.SUCCESS, oaid);

                // The code and expiry columns are read only after the ID has been reported, and
                // they are only logged.
                final int code = provider.getInt(provider.getColumnIndex("code"));
                final long expired = provider.getLong(provider.getColumnIndex("expired"));
                LogUtil.debug("get device info code: %d, expired: %d", code, expired);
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
