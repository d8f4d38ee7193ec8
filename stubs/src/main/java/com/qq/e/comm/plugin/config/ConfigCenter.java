// Stand-in for the ad SDK (outside code): the SDK's server config. No server answers here: each key gives the caller's
// default, unless a test's own call puts a value.
package com.qq.e.comm.plugin.config;

import com.qq.e.comm.plugin.base.ad.model.BaseAdInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ConfigCenter {
    private static final Map<String, Object> VALUES = new ConcurrentHashMap<>();

    private ConfigCenter() {
    }

    /** A config value as the server would push it; null removes it. */
    public static void put(String key, Object value) {
        if (value == null) {
            VALUES.remove(key);
        } else {
            VALUES.put(key, value);
        }
    }

    public static int getInt(String key, int defaultValue) {
        Object value = VALUES.get(key);
        return value instanceof Number ? ((Number) value).intValue() : defaultValue;
    }

    public static int getInt(BaseAdInfo adInfo, String key, int defaultValue) {
        return getInt(key, defaultValue);
    }

    public static Integer getInteger(String key, int defaultValue) {
        return getInt(key, defaultValue);
    }

    public static long getLong(String key, long defaultValue) {
        Object value = VALUES.get(key);
        return value instanceof Number ? ((Number) value).longValue() : defaultValue;
    }

    public static String getString(BaseAdInfo adInfo, String key, String defaultValue) {
        Object value = VALUES.get(key);
        return value == null ? defaultValue : String.valueOf(value);
    }

    /** True when the key's value, or else defaultValue, equals enabledValue. */
    public static boolean isEnabled(String key, int defaultValue, int enabledValue) {
        return getInt(key, defaultValue) == enabledValue;
    }

    public static boolean isEnabled(BaseAdInfo adInfo, String key, int defaultValue, int enabledValue) {
        return isEnabled(key, defaultValue, enabledValue);
    }

    public static boolean isSystemWindowCheckerEnabled(BaseAdInfo adInfo) {
        return isEnabled(adInfo, "systemWindowCheckerEnable", 0, 1);
    }

    public static boolean isFireClickOnCheckEnabled(BaseAdInfo adInfo) {
        return isEnabled(adInfo, "systemWindowFireClickOnCheck", 0, 1);
    }
}
