/*
 * Contract for a download worker that is run as a Runnable: its owner sets a speed limit,
 * SliceProvider, ProgressListener and WorkerCallback, runs it, and can stop or destroy it and read
 * its trace and stats.
 */
package com.tencent.tkd.downloader.core;

import com.tencent.tkd.downloader.DownloadErrorDetail;
import com.tencent.tkd.downloader.PauseReason;
import com.tencent.tkd.downloader.network.IDownloadConnection;
import com.tencent.tkd.downloader.range.ByteRange;

public  interface Worker extends Runnable {
    int getWorkerId();

    void setSpeedLimit(long speedLimit);

    void stop(PauseReason reason);

    void setSliceProvider(SliceProvider provider);

    void setProgressListener(ProgressListener listener);

    void setCallback(WorkerCallback callback);

    void destroy();

    StringBuffer getTrace();

    WorkerStats getStats();

    interface ProgressListener {
        void onBytesRead(long bytesRead);

        void onSliceUpdated(ByteRange slice);
    }

    /**
     * Called with a detect worker's first full response to choose the byte range that worker
     * fetches; a null return makes DownloadWorker write the whole body from offset 0.
     */
    interface SliceProvider {
        ByteRange assignSlice(Worker worker, IDownloadConnection.ConnectionResponse response, String url);
    }

    interface WorkerCallback {
        void onWorkerFinished(int workerId, StatusSnapshot result);

        void onWorkerError(Worker worker, DownloadErrorDetail error);
    }
}
