/*
 * Immutable per-worker summary that DownloadWorker.getStats() builds from its MutableWorkerStats.
 * It holds the slice bounds as last assigned; connect, total, write and sleep times in
 * milliseconds; the buffer's read time; retry and redirect counts; and speed in bytes per
 * millisecond of copy time. toString renders these values for logs and labels the redirect count
 * as 302.
 */
package com.tencent.tkd.downloader.core;

public final class WorkerStats {
    public final long connectTime;
    public final long readTime;
    public final int redirectCount;
    public final long sleepTime;
    public final long sliceEnd;
    public final long sliceStart;
    public final int workerId;
    public final long speed;
    public final int retryCount;
    public final long totalTime;
    public final long writeTime;

    private WorkerStats(int workerId, long connectTime, long totalTime, long readTime, long writeTime,
                        long sleepTime, int retryCount, int redirectCount, long speed, long sliceStart, long sliceEnd) {
        this.workerId = workerId;
        this.connectTime = connectTime;
        this.totalTime = totalTime;
        this.readTime = readTime;
        this.writeTime = writeTime;
        this.sleepTime = sleepTime;
        this.retryCount = retryCount;
        this.redirectCount = redirectCount;
        this.speed = speed;
        this.sliceStart = sliceStart;
        this.sliceEnd = sliceEnd;
    }

    /**
     * Package-visible route that DownloadWorker uses; the marker byte is ignored and only tells
     * this overload apart from the private constructor.
     */
    WorkerStats(int workerId, long connectTime, long totalTime, long readTime, long writeTime,
                long sleepTime, int retryCount, int redirectCount, long speed, long sliceStart, long sliceEnd,
                byte marker) {
        this(workerId, connectTime, totalTime, readTime, writeTime, sleepTime, retryCount, redirectCount,
                speed, sliceStart, sliceEnd);
    }

    @Override
    public final String toString() {
        return "WORKER_ID=[" + this.workerId + "] (" + this.sliceStart + "-" + this.sliceEnd +
                "), conn_t=[" + this.connectTime + "], total_t=[" + this.totalTime +
                "] read_t=[" + this.readTime + "], write_t=[" + this.writeTime + "], sleep_t=[" + this.sleepTime +
                "], retry_t=[" + this.retryCount + "], 302=[" + this.redirectCount + "], speed=[" + this.speed + "]";
    }

    /**
     * Counters that DownloadWorker updates in place while it runs. The fields are package-private,
     * so only code in this package writes them, and getStats() copies them into a WorkerStats.
     */
    public static final class MutableWorkerStats {
        long connectTime;
        long readTime;
        int  redirectCount;
        int  retryCount;
        long sleepTime;
        long speed;
        long sliceStart;
        long sliceEnd;
        long totalTime;
        int  workerId;
        long writeTime;

    }
}
