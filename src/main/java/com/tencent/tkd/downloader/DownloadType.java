package com.tencent.tkd.downloader;

/**
 * desc: 下载类型. Stored by ordinal in the database.
 */
@NotProguard
public enum DownloadType {
    NORMAL;

    /**
     * 从整型转为枚举; a value out of range gives NORMAL.
     */
    public static DownloadType intToDownloadType(int value) {
        if (value < 0 || value >= values().length) {
            return NORMAL;
        }
        return values()[value];
    }
}
