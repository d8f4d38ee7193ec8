/*
 * Receives task lifecycle events (start, pause with a reason, delete, restart, resume) and runs
 * the work passed to execute().
 */
package com.tencent.tkd.downloader.core;

import com.tencent.tkd.downloader.PauseReason;

interface TaskScheduler {
    void onTaskStarted(DownloadTask task);

    void onTaskPaused(DownloadTask task, PauseReason pauseReason);

    void onTaskDeleted(DownloadTask task);

    void onTaskRestarted(DownloadTask task);

    void onTaskResumed(DownloadTask task);

    void execute(Runnable runnable);
}
