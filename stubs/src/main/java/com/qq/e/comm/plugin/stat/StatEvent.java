// Stand-in for the ad SDK (outside code): a stat event's values.
package com.qq.e.comm.plugin.stat;

import java.util.HashMap;
import java.util.Map;

public class StatEvent {
    private final Map<String, Object> mValues = new HashMap<>();

    public void put(String key, Object value) {
        mValues.put(key, value);
    }

    public void setDuration(long duration) {
        put("duration", duration);
    }
}
