package com.tencent.tdm.qimei.config;

import com.tencent.tdm.qimei.settings.SdkConfig;

import java.util.concurrent.ConcurrentHashMap;

/**
 * One config per app key.
 */
public final class ConfigManager {
    private static final ConcurrentHashMap<String, ConfigManager> INSTANCES = new ConcurrentHashMap<>();

    public final SdkConfig config = new SdkConfig();

    public static ConfigManager getInstance(String key) {
        return INSTANCES.computeIfAbsent(key, k -> new ConfigManager());
    }
}
