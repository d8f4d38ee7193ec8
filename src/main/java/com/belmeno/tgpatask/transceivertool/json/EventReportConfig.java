/*
 * Reads which report keys are allowed and, through a parallel array matched by index, which engine
 * value each key maps to, defaulting to "1".
 */
package com.belmeno.tgpatask.transceivertool.json;

import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventReportConfig {

    public static final String KEY = "eventReportConfig";

    private final HashSet<String> mAllowedReportKeys = new HashSet<>();
    private final HashMap<String, String> mKey2Engine = new HashMap<>();

    /**
     * Key i pairs with engine i: keys ["a","b"] with engines ["2"] give a→"2" and b→"1". An empty
     * key is left out of the allowed set but still gets a map entry. Entries add to those from
     * earlier calls, and an exception stops the loop while keeping what was already added.
     */
    public void parse(JSONObject json) {
        try {
            final JSONArray keys = json.optJSONArray("allowed_report_keys");
            final JSONArray keysEngine = json.optJSONArray("key_map_engine");

            if (keys != null && keys.length() > 0) {
                for (int i = 0; i < keys.length(); ++i) {
                    final String key = keys.getString(i);
                    if (key != null && !key.isEmpty()) {
                        mAllowedReportKeys.add(key);
                    }
                    // 未配置对应引擎时默认为"1"
                    if (keysEngine != null && i < keysEngine.length()) {
                        mKey2Engine.put(key, keysEngine.getString(i));
                    } else {
                        mKey2Engine.put(key, "1");
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public HashSet<String> getAllowedReportKeys() {
        return mAllowedReportKeys;
    }

    public HashMap<String, String> getKey2Engine() {
        return mKey2Engine;
    }
}
