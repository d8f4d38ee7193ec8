package com.tencent.turing;

/**
 * Reads system properties; caches the CPU core count once it is known.
 */
public final class SystemProps {
    public static Integer cpuCoreCount = null;

    /** The property's value, or null when the key is empty or it cannot be read. */
    public static String getProp(String key) {
        if (key == null || key.isEmpty()) {
            return null;
        }
        try {
            return (String) Class.forName("android.os.SystemProperties").getMethod("get", String.class).invoke(null, key);
        } catch (Throwable e) {
            LogUtil.log("SystemProps", e);
            return null;
        }
    }
}
