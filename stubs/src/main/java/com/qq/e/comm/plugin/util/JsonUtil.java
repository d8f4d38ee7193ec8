// Stand-in for the ad SDK (outside code): null-safe JSON helpers.
package com.qq.e.comm.plugin.util;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonUtil {
    private JsonUtil() {
    }

    public static JSONObject newObject() {
        return new JSONObject();
    }

    /** The object of a JSON text; an empty object when it is empty or not JSON. */
    public static JSONObject parseObject(String json) {
        try {
            return json == null || json.isEmpty() ? new JSONObject() : new JSONObject(json);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    public static String getString(JSONObject json, String key) {
        return optString(json, key, null);
    }

    public static String optString(JSONObject json, String key, String defaultValue) {
        return json == null || !json.has(key) ? defaultValue : json.optString(key, defaultValue);
    }

    public static int optInt(JSONObject json, String key, int defaultValue) {
        return json == null ? defaultValue : json.optInt(key, defaultValue);
    }

    public static void put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException ignored) {
            // a null key or a NaN number is left out
        }
    }
}
