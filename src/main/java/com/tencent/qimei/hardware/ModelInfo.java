package com.tencent.qimei.hardware;

import android.os.Build;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The device model, asked for per app key.
 */
public final class ModelInfo {
    private static final ConcurrentHashMap<String, ModelInfo> INSTANCES = new ConcurrentHashMap<>();

    public static ModelInfo getInstance(String appKey) {
        return INSTANCES.computeIfAbsent(appKey, k -> new ModelInfo());
    }

    public String getModel() {
        return Build.MODEL;
    }
}
