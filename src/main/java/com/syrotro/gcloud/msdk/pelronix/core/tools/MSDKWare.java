package com.syrotro.gcloud.msdk.pelronix.core.tools;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide key/value store of MSDK settings (the sensitive_* switches that MSDKSensitive
 * sets and MSDKSensitiveHelper reads). A missing key reads as null.
 */
public class MSDKWare {
    private static final ConcurrentHashMap<String, String> values = new ConcurrentHashMap<>();

    public static String get(String key) {
        return values.get(key);
    }

    /**
     * A null value removes the key.
     */
    public static void set(String key, String value) {
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
    }
}
