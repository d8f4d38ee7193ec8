package com.tencent.tkd.downloader;

/**
 * desc: 下载任务状态. Stored by ordinal in the database, so the order is fixed.
 */
@NotProguard
public enum DownloadStatus {
    NONE,
    CREATE,
    WAITING,
    START,
    PROGRESS,
    PAUSE,
    FAILED,
    COMPLETE,
    DELETE,
    RESTART;

    /**
     * 从整型转为枚举; a value out of range gives NONE.
     */
    public static DownloadStatus intToStatus(int value) {
        if (value < 0 || value >= values().length) {
            return NONE;
        }
        return values()[value];
    }
}
