// Stand-in for the ad SDK (outside code): the context of a stat event.
package com.qq.e.comm.plugin.stat;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class StatContext {
    private final Map<String, Object> mValues = new HashMap<>();

    public void setAdInfo(JSONObject adInfo) {
        put("adInfo", adInfo);
    }

    public void setPackageName(String packageName) {
        put("packageName", packageName);
    }

    public void put(String key, Object value) {
        mValues.put(key, value);
    }
}
