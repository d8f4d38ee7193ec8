/*
 * Gets the OUID from the HeyTap open-ID service by binding it and calling getOuid with this app's
 * package name and the SHA-1 of its first signing certificate. requestOuid first checks that the
 * service package is installed with a positive version, then binds through ServiceIdGetter. The
 * binder arrives in onServiceConnected, and fetchOuidFromBinder reports the result through the
 * callback wrapper, which also unbinds.
 */
package com.belmeno.mgpa.deviceid.base;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import com.belmeno.mgpa.deviceid.DeviceIDResult;
import com.belmeno.mgpa.deviceid.IDeviceIDGetter;
import com.belmeno.mgpa.deviceid.utils.LogUtil;

import java.security.MessageDigest;

public class OppoIdGetter extends ServiceIdGetter {

    public OppoIdGetter(Context context, IDeviceIDGetter callback) {
        super(context, callback);
    }

    /**
     * Hashes the first certificate with SHA-1 and writes it as lowercase hex, two characters per
     * byte, so 20 bytes become 40 characters. Returns null when the signatures cannot be read or
     * hashing fails.
     */
    private String getSignatureHash() {
        String pkgName = context.getPackageName();

        String signHash = null;
        Signature[] signs = null;
        try {
            signs = context.getPackageManager().getPackageInfo(pkgName , PackageManager.GET_SIGNATURES).signatures;
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (signs != null && signs.length > 0) {
            byte[] certificate = signs[0].toByteArray();
            try {
                byte[] sha1 = MessageDigest.getInstance("SHA1").digest(certificate);

                StringBuilder hexString = new StringBuilder();
                for (byte element : sha1) {
                    // OR-ing 0x100 forces three hex digits, so dropping the first one keeps a
                    // leading zero. Byte 0x0A gives 0x10A, then "10a", then "0a"; byte -1 masks to
                    // 0xFF, gives "1ff", then "ff".
                    String append = Integer.toHexString(element & 0xff | 0x100).substring(1, 3);
                    hexString.append(append);
                }
                signHash = hexString.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return signHash;
    }

    private void fetchOuidFromBinder(IBinder binder) {
        try {
            String pkgName = context.getPackageName();

            // A null hash, from getSignatureHash failing, is passed to the service as it is.
            String signHash = getSignatureHash();

            String oaid =  OppoInterfaceHolder.holder.asInterface(binder).getOuid(pkgName, signHash, "OUID");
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

    /**
     * getPackageInfo throws when the package is not installed, and the catch turns that into
     * false; a null PackageManager also gives false.
     */
    private boolean isOppoServiceAvailable() {
        boolean ret = true;

        PackageManager packageManager;
        try {
            packageManager = context.getPackageManager();

            if (packageManager == null) {
                return false;
            }

            PackageInfo packageInfo = packageManager.getPackageInfo("com.heytap.openid", 0);
            if(packageInfo == null) {
                ret = false;
            } else {
                // 获取到包信息后，判断版本号
                long version = Build.VERSION.SDK_INT >= 28 ? packageInfo.getLongVersionCode() : packageInfo.versionCode;
                if(version < 1) {
                    ret = false;
                }
            }
        } catch (Exception e) {
            ret = false;
        }

        return ret;
    }

    private Intent buildOppoIntent() {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.heytap.openid", "com.heytap.openid.IdentifyService"));
        intent.setAction("action.com.heytap.openid.OPEN_ID_SERVICE");
        return intent;
    }

    public void requestOuid() {
        if(!this.isOppoServiceAvailable()) {
            LogUtil.debug("This device is not support for getting oppo device id.");
            callback.onComplete(DeviceIDResult.VENDOR_NOT_SUPPORT, null);
            return;
        }

        this.bindIdService(buildOppoIntent(), new BinderCallback() {
            @Override
            public void onBinderReady(IBinder binder) {
                fetchOuidFromBinder(binder);
            }
        });
    }
}
