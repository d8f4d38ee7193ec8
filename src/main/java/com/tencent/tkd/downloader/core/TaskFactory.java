/*
 * Creates DownloadTask instances, either from a DownloadInfo or as a Builder from a task id and
 * source string, and turns a task into a DownloadTaskInfo.
 */
package com.tencent.tkd.downloader.core;

import android.content.Context;

import com.tencent.tkd.downloader.DownloadInfo;
import com.tencent.tkd.downloader.DownloadTaskInfo;
import com.tencent.tkd.downloader.db.ColumnUpdater;

public interface TaskFactory {
    DownloadTaskInfo getTaskInfo(DownloadTask task);

    DownloadTask.Builder createTaskRecord(ColumnUpdater updater, int taskId, String source);

    DownloadTask createTask(Context context, ColumnUpdater updater, int taskId, DownloadInfo info);
}
