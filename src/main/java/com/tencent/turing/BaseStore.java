package com.tencent.turing;

import java.util.HashMap;

/**
 * Keyed store of plain values; encodeName is the charset its subclasses encode strings with.
 */
public class BaseStore {
    protected String encodeName = "UTF-8";
    protected HashMap<String, Object> values = new HashMap<>();

    public <T> void put(String key, T value) {
        this.values.put(key, value);
    }
}
