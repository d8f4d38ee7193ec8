package com.tencent.tkd.downloader.core;

/**
 * Networks a task may download on. Stored by ordinal in the database, so the order is fixed.
 */
public enum NetworkPolicy {
    WIFI,
    ALL_NETWORK,
    ONLY_WIFI;

    /**
     * 从整型转为枚举; a value out of range gives WIFI, the default policy.
     */
    public static NetworkPolicy intToNetworkPolicy(int value) {
        if (value < 0 || value >= values().length) {
            return WIFI;
        }
        return values()[value];
    }
}
