/*
 * Maps download priorities to an id and an index, and converts integers back to priorities by
 * ordinal.
 */
package com.tencent.tkd.downloader;

/**
 * desc: 下载优先级.
 */
public enum DownloadPriority {

    NORMAL(0, 0),
    LOW(1, 1),
    HIGH(-1, 2);

    private final int id;
    private final int index;

    DownloadPriority(int id, int index) {
        this.id = id;
        this.index = index;
    }

    /**
     * 从整型转为枚举
     *
     * @param intPriority 优先级
     * @return priority
     */
    public static DownloadPriority intToPriority(int intPriority) {
        // Converts by declaration position, not by id: 2 gives HIGH, while -1, which is HIGH's id,
        // is out of range and gives NORMAL.
        if (intPriority < 0 || intPriority >= values().length) {
            return DownloadPriority.NORMAL;
        }

        return DownloadPriority.values()[intPriority];
    }


    public final int getValue() {
        return id;
    }

    public final int getIndex() {
        return index;
    }
}
