package com.syrotro.gcloud.msdk.popup.utils;

import org.json.JSONObject;

/**
 * Reads a key of a JSON object, or the default when the object is null or the key is missing,
 * null or of another type.
 */
public class JsonUtils {

    public static String getString(JSONObject json, String key, String defaultValue) {
        if (json == null || json.isNull(key)) {
            return defaultValue;
        }
        return json.optString(key, defaultValue);
    }

    public static int getInt(JSONObject json, String key, int defaultValue) {
        if (json == null) {
            return defaultValue;
        }
        return json.optInt(key, defaultValue);
    }

    public static long getLong(JSONObject json, String key, long defaultValue) {
        if (json == null) {
            return defaultValue;
        }
        return json.optLong(key, defaultValue);
    }
}
