package com.tencent.turing;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's persistent string values (the daily sample count and the start of its day), kept in
 * the shared preferences "turing_smi_kv".
 */
public class KeyValueStore {
    private final SharedPreferences preferences;

    public KeyValueStore(Context context) {
        this.preferences = context.getSharedPreferences("turing_smi_kv", Context.MODE_PRIVATE);
    }

    /** The stored value, or null when there is none. */
    public String getValue(String key) {
        return this.preferences.getString(key, null);
    }

    public void putValue(String key, String value) {
        this.preferences.edit().putString(key, value).commit();
    }
}
