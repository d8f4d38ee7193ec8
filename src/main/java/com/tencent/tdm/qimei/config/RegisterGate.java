package com.tencent.tdm.qimei.config;

import android.content.Context;
import android.content.pm.PackageManager;

import com.tencent.tdm.qimei.device.DeviceInfo;
import com.tencent.tdm.qimei.storage.AppStorage;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Decides, per app key, whether a stored registration is to be renewed.
 */
public final class RegisterGate {
    private static final ConcurrentHashMap<String, RegisterGate> INSTANCES = new ConcurrentHashMap<>();

    public final String appKey;

    public RegisterGate(String appKey) {
        this.appKey = appKey;
    }

    public static RegisterGate getInstance(String appKey) {
        return INSTANCES.computeIfAbsent(appKey, RegisterGate::new);
    }

    /**
     * True when the app was installed or updated after the stored registration ("t_s_t").
     */
    public boolean shouldRefresh() {
        long registered = AppStorage.getInstance(appKey).getLong("t_s_t");
        if (registered == 0L) {
            return false;
        }
        Context context = DeviceInfo.getInstance().context;
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).lastUpdateTime > registered;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
