package com.tencent.tdm.qimei.device;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Where the SDK keeps its files and whether the host lets it collect device data: globally, or
 * for single app keys.
 */
public abstract class DeviceEnv {
    public static volatile boolean collectAllowed = true;
    public static final Set<String> collectAllowedKeys = ConcurrentHashMap.newKeySet();

    public static String getInstanceTag() {
        return DeviceInfo.getInstance().context.getPackageName();
    }

    public static String getDataDir() {
        return DeviceInfo.getInstance().context.getFilesDir().getAbsolutePath();
    }

    public static boolean isCollectAllowed() {
        return collectAllowed;
    }

    public static boolean isCollectAllowedFor(String key) {
        return collectAllowedKeys.contains(key);
    }
}
