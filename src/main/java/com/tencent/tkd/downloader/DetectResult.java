package com.tencent.tkd.downloader;

/**
 * desc: 探测结果, whether the server can resume a partial transfer (Range requests). Stored by
 * ordinal in the database, so the order is fixed.
 */
@NotProguard
public enum DetectResult {
    NONE,
    NON_SUPPORT_RESUME,
    SUPPORT_RESUME;

    /**
     * 从整型转为枚举; a value out of range gives NONE.
     */
    public static DetectResult intToDetectResult(int value) {
        if (value < 0 || value >= values().length) {
            return NONE;
        }
        return values()[value];
    }
}
