/*
 * Gives DownloadWorker its timeouts, retry limit and retry delay, and receives its connect times
 * and downloaded byte counts.
 */
package com.tencent.tkd.downloader.core;

public interface RetryPolicy {
    void addConnectTime(long mills);

    void addDownloadedBytes(long bytes);

    int getConnectTimeout();

    int getReadTimeout();

    int getRetryCount();

    int getRetryDelay();

    boolean isRetryable();
}
