/*
 * Fetches the OAID on devices with the Honor ID service, trying three sources in order. connect
 * first reads the ID from system settings. If that is empty and the Honor ID package exposes its
 * OAID service, it binds that service and asks for the ID through a registered callback on a new
 * thread. Otherwise it hands the same callback to HuaweiDeviceIdGetter's settings lookup. The oaid
 * field is shared: loadOaidFromProvider sets it before connect tests it, and a successful service
 * result overwrites it.
 */
package com.belmeno.mgpa.deviceid.base;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.text.TextUtils;

import com.belmeno.mgpa.deviceid.DeviceIDResult;
import com.belmeno.mgpa.deviceid.IDeviceIDGetter;
import com.belmeno.mgpa.deviceid.utils.LogUtil;

import java.util.List;

public class HonorDeviceIdGetter extends ServiceIdGetter {

    /**
     * Empty until loadOaidFromProvider or a service result fills it.
     */
    private String oaid = "";

    public HonorDeviceIdGetter(Context context, IDeviceIDGetter callback) {
        super(context, callback);
    }

    public void connect() {
        loadOaidFromProvider();
        // A settings hit completes at once with SUCCESS and skips any binding.
        if (!TextUtils.isEmpty(oaid)) {
            LogUtil.debug(" get device token success from honor provider.");
            callback.onComplete(DeviceIDResult.SUCCESS, oaid);
        } else {
            if (isHonorSupported()) {
                Intent intent = new Intent();
                intent.setAction("com.hihonor.id.HnOaIdService");
                intent.setPackage("com.hihonor.id");
                super.bindIdService(intent, new BinderCallback() {
                    @Override
                    public void onBinderReady(final IBinder binder) {
                        // The binder query runs on a fresh thread rather than inside the bind
                        // callback.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                handleBinder(binder);
                            }
                        }).start();
                    }
                });
            } else {
                // Without the Honor service, the Huawei settings path takes over with this
                // callback, and it may go on to bind the Huawei service itself.
                new HuaweiDeviceIdGetter(context, callback).getOaidBySetting();
            }
        }
    }

    private void loadOaidFromProvider() {
        String providerOaid = "";
        // Settings.Global exists only from API 17, so older devices keep an empty ID and fall
        // through to the service or Huawei path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                Settings.Global.getString(context.getContentResolver(), "oa_id_limit_state");
                providerOaid = Settings.Global.getString(context.getContentResolver(), "oaid");
                // The secure table is tried only when the global table has no oaid value.
                if (TextUtils.isEmpty(providerOaid)) {
                    Settings.Secure.getString(context.getContentResolver(), "oa_id_limit_state");
                    providerOaid = Settings.Secure.getString(context.getContentResolver(), "oaid");
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
        oaid = providerOaid;
    }

    private void handleBinder(IBinder binder) {
        try {
            HonorAidl.OaidService idc = HonorAidl.asInterface(binder);
            if (idc != null) {
                // The ID arrives asynchronously in onResult, and only an errorCode of 0 leads to
                // an onComplete call.
                idc.registerCallback(new HonorCallback.HonorCallbackStub() {
                    @Override
                    public void onResult(int errorCode, Bundle supInf) {
                        if (errorCode == 0) {
                            try {
                                // A null bundle throws here, and that is reported as
                                // OAID_SERVICE_BIND_EXCEPTION.
                                String supplierId = supInf.getString("oa_id_flag");
                                if (!TextUtils.isEmpty(supplierId)) {
                                    oaid = supplierId;
                                    LogUtil.debug(" get device token success from honor service.");
                                    callback.onComplete(DeviceIDResult.SUCCESS, supplierId);
                                } else {
                                    callback.onComplete(DeviceIDResult.OAID_GET_NULL, null);
                                }
                            } catch (Exception e) {
                                callback.onComplete(DeviceIDResult.OAID_SERVICE_BIND_EXCEPTION, null);
                            }
                        }
                    }

                    @Override
                    public void onEvent(int eventType, long blockIncrement, boolean canceled,
                                        float progress, double rate, String msg) {
                    }
                });
            } else {
                // A null interface from HonorAidl.asInterface is reported as a bind exception.
                callback.onComplete(DeviceIDResult.OAID_SERVICE_BIND_EXCEPTION, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True only when the Honor ID package is installed and resolves a service for the OAID action.
     * getPackageInfo throws for a missing package, and the catch turns that into false.
     */
    private boolean isHonorSupported() {
        if (context == null) {
            return false;
        }
        try {
            PackageManager manager = context.getPackageManager();
            if (manager == null) {
                return false;
            } else {
                PackageInfo info = manager.getPackageInfo("com.hihonor.id", 0);
                if (info == null) {
                    return false;
                }
                Intent intent = new Intent("com.hihonor.id.HnOaIdService");
                intent.setPackage("com.hihonor.id");
                List<ResolveInfo> services = manager.queryIntentServices(intent, 0);
                return services != null && !services.isEmpty();
            }
        } catch (Exception e) {
            LogUtil.error(" [isSupport]: ", e);
            return false;
        }
    }

}
