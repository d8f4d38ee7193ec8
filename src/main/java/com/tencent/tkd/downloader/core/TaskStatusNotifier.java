/*
 * Registers DownloadListeners and delivers a task's DownloadStatus changes to them.
 */
package com.tencent.tkd.downloader.core;

import com.tencent.tkd.downloader.DownloadListener;
import com.tencent.tkd.downloader.DownloadStatus;

public interface TaskStatusNotifier {
    void addListener(DownloadListener l);

    void notifyStatus(DownloadStatus status, DownloadTask task);

    void removeListener(DownloadListener l);
}
