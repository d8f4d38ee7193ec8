/*
 * Turns download requests into DownloadTask objects, and turns tasks back into DownloadTaskInfo
 * snapshots. createTask checks the request, fills a Builder from createTaskRecord with derived
 * names and defaults, then builds the task without persisting anything. getTaskInfo copies
 * selected task fields outward for callers.
 */
package com.tencent.tkd.downloader.core;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.tkd.downloader.DownloadInfo;
import com.tencent.tkd.downloader.DownloadPriority;
import com.tencent.tkd.downloader.DownloadStatus;
import com.tencent.tkd.downloader.DownloadTaskInfo;
import com.tencent.tkd.downloader.db.ColumnUpdater;
import com.tencent.tkd.downloader.utils.DownloadUtils;

import java.io.File;
import java.util.UUID;

final class TaskFactoryImpl implements TaskFactory {
    @Override
    public final DownloadTaskInfo getTaskInfo(DownloadTask task) {
        // A null task gives null. fileSize comes from the remote size, not the size the caller
        // supplied, and mobileCanDownload is true only under ALL_NETWORK.
        DownloadTaskInfo taskInfo = null;
        if (task != null) {
            DownloadTaskInfo.Builder builder = new DownloadTaskInfo.Builder();
            builder.taskId(task.getTaskId())
                    .url(task.getUrl())
                    .fileName(task.getFileName())
                    .folderPath(task.getFolderPath())
                    .businessId(task.getBusinessId())
                    .priority(task.getPriority())
                    .extra(task.getExtra())
                    .speed(task.getSpeed())
                    .progress(task.getProgress())
                    .fileSize(task.getRemoteFileSize())
                    .downloadType(task.getDownloadType())
                    .downloadedSize(task.getDownloadedSize())
                    .pauseReason(task.getPauseReason())
                    .extMap(task.getExtraMap())
                    .downloadStatus(task.getDownloadStatus())
                    .mobileCanDownload(task.getNetworkPolicy() == NetworkPolicy.ALL_NETWORK)
                    .errorDetail(task.getErrorDetail());
            taskInfo = builder.build();
        }
        return taskInfo;
    }

    @Override
    public final DownloadTask.Builder createTaskRecord(ColumnUpdater committer, int taskId, String url) {
        return new DownloadTask.Builder(committer, taskId, url);
    }

    /**
     * 通过DownloadInfo生成DownloadTask雏形
     */
    @Override
    public final DownloadTask createTask(Context context, ColumnUpdater committer, int taskId, DownloadInfo downloadInfo) {
        // A request without a URL yields no task rather than an error.
        if (downloadInfo == null || TextUtils.isEmpty(downloadInfo.url)) {
            return null;
        }

        DownloadTask.Builder taskBuilder = createTaskRecord(committer, taskId, downloadInfo.url);
        String fn = downloadInfo.fileName;
        if (!TextUtils.isEmpty(fn)) {
            // Only a non-empty name is sanitized; an empty name stays empty.
            fn = DownloadUtils.sanitizeFileName(fn);
        }
        String folderPath = downloadInfo.folderPath;
        if (TextUtils.isEmpty(folderPath)) {
            // The default folder is a tkd_download directory under the app's private files
            // directory.
            folderPath = new File(context.getFilesDir(), "tkd_download").getAbsolutePath();
        }

        String url = downloadInfo.url;
        // The id is md5(url), an underscore, a random UUID, another underscore and the task id, so
        // it differs even when the same URL is requested again.
        StringBuilder idBuilder = new StringBuilder();
        if (!TextUtils.isEmpty(url)) {
            idBuilder.append(DownloadUtils.md5(url)).append("_");
        }
        String uniqueId = idBuilder.append(UUID.randomUUID().toString())
                .append("_")
                .append(taskId)
                .toString();
        taskBuilder.fileName = fn;
        taskBuilder.uniqueId = uniqueId;
        // The effective URL starts out as the requested one.
        taskBuilder.realUrl = downloadInfo.url;
        // Temp files are hidden names built from the sanitized file name: a.apk gives
        // .a.apk.tkddtmp. With no name, a random UUID is used instead.
        taskBuilder.tempFileName = "." + (TextUtils.isEmpty(fn) ? UUID.randomUUID().toString() : fn) + ".tkddtmp";
        taskBuilder.folderPath = folderPath;
        String businessId = downloadInfo.businessId;
        DownloadPriority priority = downloadInfo.priority;

        taskBuilder.priority = priority;
        taskBuilder.businessId = businessId;
        taskBuilder.extra = downloadInfo.extra;
        taskBuilder.fileSize = downloadInfo.fileSize;
        taskBuilder.downloadStatus = DownloadStatus.NONE;
        taskBuilder.extraMap = downloadInfo.extMap;
        // isMobileCanDownload maps to ALL_NETWORK and otherwise to WIFI, the reverse of the
        // mapping in getTaskInfo.
        taskBuilder.networkPolicy = downloadInfo.isMobileCanDownload ? NetworkPolicy.ALL_NETWORK : NetworkPolicy.WIFI;
        taskBuilder.downloadType = downloadInfo.downloadType;

        return taskBuilder.build();
    }


}
