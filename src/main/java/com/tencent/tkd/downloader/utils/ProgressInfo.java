/*
 * Mutable byte counters: total starts at -1, downloaded and received start at 0.
 */
package com.tencent.tkd.downloader.utils;

public final class ProgressInfo {
    public long total = -1L;
    public long downloaded = 0L;
    public long received = 0L;
}
