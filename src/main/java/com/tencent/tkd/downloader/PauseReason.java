package com.tencent.tkd.downloader;

/**
 * desc: 暂停原因. Stored by ordinal in the database, so the order is fixed.
 */
@NotProguard
public enum PauseReason {
    NONE,
    MANUAL,
    NO_NETWORK,
    AUTO_PAUSE,
    REMOVE,
    RESTART;

    /**
     * 从整型转为枚举; a value out of range gives NONE.
     */
    public static PauseReason intToPauseReason(int value) {
        if (value < 0 || value >= values().length) {
            return NONE;
        }
        return values()[value];
    }
}
