package com.tencent.qimei.runtime;

import com.tencent.qimei.model.SdkState;

import java.util.concurrent.ConcurrentHashMap;

/**
 * One SDK state per app key.
 */
public final class SdkStateRegistry {
    private static final ConcurrentHashMap<String, SdkStateRegistry> INSTANCES = new ConcurrentHashMap<>();

    public final SdkState state = new SdkState();

    public static SdkStateRegistry getInstance(String appKey) {
        return INSTANCES.computeIfAbsent(appKey, k -> new SdkStateRegistry());
    }
}
