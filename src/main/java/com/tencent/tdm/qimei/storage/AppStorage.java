package com.tencent.tdm.qimei.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.tdm.qimei.device.DeviceInfo;

import java.util.concurrent.ConcurrentHashMap;

/**
 * One app key's stored values, in the shared preferences file storeName. Without a DeviceInfo
 * there is no store: reads give "" or 0 and writes are dropped.
 */
public final class AppStorage {
    private static final ConcurrentHashMap<String, AppStorage> INSTANCES = new ConcurrentHashMap<>();

    public final String storeName;
    public SharedPreferences storeHandle;

    public AppStorage(String appKey) {
        this.storeName = "tdm_qimei_" + appKey;
    }

    public static AppStorage getInstance(String appKey) {
        return INSTANCES.computeIfAbsent(appKey, AppStorage::new);
    }

    public synchronized SharedPreferences getStore() {
        DeviceInfo info = DeviceInfo.getInstance();
        storeHandle = info == null ? null : info.context.getSharedPreferences(storeName, Context.MODE_PRIVATE);
        return storeHandle;
    }

    public String getString(String key) {
        SharedPreferences store = getStore();
        return store == null ? "" : store.getString(key, "");
    }

    public long getLong(String key) {
        SharedPreferences store = getStore();
        return store == null ? 0L : store.getLong(key, 0L);
    }

    public void putString(String key, String value) {
        SharedPreferences store = getStore();
        if (store != null) {
            store.edit().putString(key, value).commit();
        }
    }

    public void putLong(String key, long value) {
        SharedPreferences store = getStore();
        if (store != null) {
            store.edit().putLong(key, value).commit();
        }
    }
}
