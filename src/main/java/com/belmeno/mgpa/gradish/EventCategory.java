package com.belmeno.mgpa.gradish;

import com.belmeno.mgpa.vendor.GameKey;

/**
 * Categories of the game data the engine posts. The keys the vendor services know are
 * VendorBridgeHelper's pass-through keys, so they carry the numbers of vendor.GameKey; the others
 * stay on this side (they are filtered out or only switch helpers on) and number on from 20.
 */
public enum EventCategory {
    SCENE(GameKey.SCENE.getKey()),
    THREAD_TID(GameKey.THREAD_TID.getKey()),
    USERS_COUNT(GameKey.USERS_COUNT.getKey()),
    CPU_LEVEL(GameKey.SPA_CPU_LEVEL.getKey()),
    GPU_LEVEL(GameKey.SPA_GPU_LEVEL.getKey()),
    NET_LATENCY(GameKey.NET_LATENCY.getKey()),
    LIGHT_THREAD_TID(20),
    RESET_THREAD_TID(21),
    OPEN_ID(22),
    NET_LATENCY_OPT_SCENE(23),
    LOCAL_WIFI_OPTIMIZE(24),
    WIFI_UPLINK_OPTIMIZE(25),
    NET_SMART_SELECTION(26);

    private final int key;

    EventCategory(int key) {
        this.key = key;
    }

    public int getKey() {
        return key;
    }

    /** The category number as game events carry it (the same number as the key). */
    public int getValue() {
        return key;
    }

    /** The key as a game data map holds it. */
    public Object getKeyObject() {
        return key;
    }
}
