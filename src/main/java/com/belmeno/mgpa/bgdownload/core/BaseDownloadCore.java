/*
 * Shared base for download cores that holds the current job, the scheduler passed in and a
 * listener list. It turns job state into PreDownloadJobInfo objects for listeners and callers.
 * Subclasses call notifyJobStatus on status changes and supply the downloader type and the
 * pre-downloading check.
 */
package com.belmeno.mgpa.bgdownload.core;

import com.belmeno.mgpa.bgdownload.IPreDownloadJobListener;
import com.belmeno.mgpa.bgdownload.PreDownloadJobInfo;
import com.belmeno.mgpa.bgdownload.PreDownloadJobStatus;
import com.belmeno.mgpa.bgdownload.strategy.DownloaderLibType;

import java.util.concurrent.CopyOnWriteArrayList;

public abstract class BaseDownloadCore implements DownloadCoreApi {

    protected TaskScheduler executor;

    /**
     * 监听器集合
     */
    protected final CopyOnWriteArrayList<IPreDownloadJobListener> jobListeners;

    /**
     * 当前的下载 job
     */
    protected PreDownloadJob currentJob;

    public BaseDownloadCore(TaskScheduler executor) {
        currentJob = new PreDownloadJob();
        jobListeners = new CopyOnWriteArrayList<>();
        this.executor = executor;
    }

    public void addJobListener(IPreDownloadJobListener jobListener) {
        // Null and already-present listeners are skipped, so each listener gets one callback per
        // notification.
        if (jobListener != null && !jobListeners.contains(jobListener)) {
            jobListeners.add(jobListener);
        }
    }

    /**
     * A fresh PreDownloadJobInfo is built for each listener, and an exception from one listener is
     * caught so the rest are still called. The list iterates over a snapshot, so a listener added
     * or removed during the loop doesn't change it.
     */
    protected void notifyJobStatus(PreDownloadJobStatus status, final PreDownloadJob preDownloadJob) {
        try {
            for (IPreDownloadJobListener jobListener : jobListeners) {
                try {
                    jobListener.onPreDownloadJobStatusChange(status, PreDownloadJobInfo.convertFrom(preDownloadJob));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void removeJobListener(IPreDownloadJobListener jobListener) {
        jobListeners.remove(jobListener);
    }

    public PreDownloadJobInfo getJobInfo() {
        // Built from currentJob at call time, so each call reflects the job's state at that
        // moment.
        return PreDownloadJobInfo.convertFrom(currentJob);
    }

    public abstract DownloaderLibType getDownloaderType();

    public abstract boolean isPreDownloading();
}
