package com.tencent.qimei.storage;

import com.tencent.qimei.sdk.Qimei;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The ids the SDK obtained, by app key.
 */
public abstract class QimeiStore {
    public static final ConcurrentHashMap<String, Qimei> qimeis = new ConcurrentHashMap<>();

    /**
     * Null while no id is held for the key.
     */
    public static Qimei getQimei(String appKey) {
        return qimeis.get(appKey);
    }
}
