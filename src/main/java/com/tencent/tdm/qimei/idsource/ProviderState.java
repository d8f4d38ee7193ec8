/*
 * Holds per-key state, one instance per key string in a static registry. Three id getters consult
 * the key's SdkConfig before reading a cached slot from IdCacheManager. Its lock and done flag are
 * shared with StartupTask and TimeoutTask, which check and set done under that lock before
 * reporting a result.
 */
package com.tencent.tdm.qimei.idsource;

import android.text.TextUtils;

import com.tencent.tdm.qimei.collect.CollectItem;
import com.tencent.tdm.qimei.collect.CollectPolicy;
import com.tencent.tdm.qimei.config.ConfigManager;
import com.tencent.tdm.qimei.settings.SdkConfig;

import java.util.concurrent.ConcurrentHashMap;

public final class ProviderState {
    public static final ConcurrentHashMap registry = new ConcurrentHashMap();
    public final Object lock = new Object();
    public final String key;
    public boolean done = false;

    public ProviderState(String str) {
        this.key = str;
    }

    /**
     * Synchronized, so two callers with the same key get the same instance.
     */
    public static synchronized ProviderState getInstance(String str) {
        ProviderState providerState = (ProviderState) registry.get(str);
        if (providerState == null) {
            providerState = new ProviderState(str);
            registry.put(str, providerState);
        }
        return providerState;
    }

    public final String getVaid() {
        // Slot 11 is filled from CachedIdProviderM on first use, and later calls return the cached
        // value. The collectEnabled check still runs on every call.
        if (!ConfigManager.getInstance(this.key).config.collectEnabled) {
            return "";
        }
        return IdCacheManager.getInstance().getOrLoad(11, new CachedIdProviderM());
    }

    public final String getAaid() {
        // A non-empty preset value wins over collection and is never cached.
        String aaid = ConfigManager.getInstance(this.key).config.presetAaid;
        if (!TextUtils.isEmpty(aaid)) {
            return aaid;
        }
        SdkConfig config = ConfigManager.getInstance(this.key).config;
        if (config.aaidEnabled && config.collectEnabled && CollectPolicy.isAllowed(CollectItem.AAID, config.itemFilter)) {
            return IdCacheManager.getInstance().getOrLoad(3, new CachedIdProviderK());
        }
        return "";
    }

    public final String getOaid() {
        String str = ConfigManager.getInstance(this.key).config.presetOaid;
        if (!TextUtils.isEmpty(str)) {
            return str;
        }
        // Slot 6 comes from PrimaryIdProvider when both flags are on; unlike getAaid, no
        // CollectPolicy check applies.
        SdkConfig config = ConfigManager.getInstance(this.key).config;
        return (config.oaidEnabled && config.collectEnabled) ? IdCacheManager.getInstance().getOrLoad(6, new PrimaryIdProvider()) : "";
    }
}
