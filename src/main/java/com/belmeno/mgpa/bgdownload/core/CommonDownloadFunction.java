/*
 * Runs one background pre-download job as a singleton. startJob posts the fetch task to the
 * scheduler, and a successful fetch posts downloadTask. downloadTask checks for pending packages,
 * disk space and network, then starts each pending package in the downloader SDK. This object is
 * the SDK's listener: onDownloadStatusChanged updates the shared job's per-package state, verifies
 * MD5 and moves finished files, then reports and sends throttled notifications. The job field is
 * shared with FetchPreDownloadTask and FetchResultHandler, and the handler replaces it after each
 * successful fetch.
 */
package com.belmeno.mgpa.bgdownload.core;

import com.belmeno.mgpa.bgdownload.BgPreDownloadManager;
import com.belmeno.mgpa.bgdownload.CtrlRole;
import com.belmeno.mgpa.bgdownload.EndReason;
import com.belmeno.mgpa.toolkit.util.AppUtil;
import com.belmeno.mgpa.toolkit.util.DeviceUtil;
import com.belmeno.mgpa.toolkit.util.FileUtil;
import com.belmeno.mgpa.toolkit.util.LogUtil;
import com.tencent.tkd.downloader.DownloadErrorDetail;
import com.tencent.tkd.downloader.DownloadListener;
import com.tencent.tkd.downloader.DownloadStatus;
import com.tencent.tkd.downloader.DownloadTaskInfo;
import com.tencent.tkd.downloader.ITkdDownloader;
import com.tencent.tkd.downloader.TkdDownload;
import com.tencent.tkd.downloader.TkdDownloaderConfig;

import java.io.File;
import java.io.IOException;
import java.util.Map;

/**
 * 资源下载功能
 */
public class CommonDownloadFunction implements DownloadListener {

    /**
     * 下载的任务信息
     */
    PreDownloadJob job;

    /**
     * 从服务端拉取下载任务串行执行的Task
     */
    private final Task.RepeatableTask fetchTask = new FetchPreDownloadTask(this);

    /**
     * 开始执行下载任务串行执行的Task
     */
    private final Task downloadTask = new Task() {
        /**
         * 具体的执行逻辑
         */
        @Override
        public void run() {
            LogUtil.d(TAG, "[DownloadTask]: execute downloadTask");
            try {
                // The checks run in order (no packages, then space, then network), and only the
                // first one that fails is recorded as the end reason.
                if (!job.hasUnfinishedPkg()) {
                    LogUtil.d(TAG, "[startDownload]: no tasks.");
                    job.setEndReason(EndReason.NO_TASKS);
                } else if (!hasEnoughSpace()) {
                    LogUtil.d(TAG, "[startDownload]: don't enough space");
                    job.setEndReason(EndReason.NO_SPACE);
                } else if (!BgPreDownloadManager.mConfig.isCanMobileNet() && !DeviceUtil.isWifiConnect()) {
                    LogUtil.d(TAG, "[startDownload]: no allow download without WiFi.");
                    job.setEndReason(EndReason.INCORRECT_NETWORK);
                } else {
                    startPendingDownloads();
                }
            } catch (Exception e) {
                // Any exception is only printed, so the job keeps whatever end reason it had
                // before.
                e.printStackTrace();
            }
        }
    };

    /**
     * 任务调度器，实现下载和取消的串行执行
     */
    final TaskScheduler scheduler = new TaskScheduler();

    /**
     * 下载信息拉取模块
     */
    final PreDownloadModel fetcher = new PreDownloadModel();

    /**
     * Tdownloader
     */
    private ITkdDownloader tkdDownloader;

    /**
     * tag
     */
    static final String TAG = "MGPA-CommonDownloadFunction";

    /**
     * 下载任务Job状态通知的最小时间间隔
     */
    private static final int MIN_JOB_NOTIFY_INTERVAL = 1000;

    /**
     * 私有化构造函数
     */
    private CommonDownloadFunction() {
        // Starts with an empty job so callbacks and notifications have an object to read before
        // the first fetch replaces it.
        job = new PreDownloadJob();
    }

    /**
     * 上次通知下载状态的时间
     */
    private long lastNotifyTime = 0;

    /**
     * Unforced notifications are dropped, not deferred: with the last notification at t=1000ms, a
     * change at 1500ms is lost and one at 2000ms goes out; force bypasses the limit.
     */
    private void notifyInfoChanged(Boolean force) {
        // 状态变更通知需要限频，即：在1秒钟之内的变更，仅通知一次
        if (!force && System.currentTimeMillis() - lastNotifyTime < MIN_JOB_NOTIFY_INTERVAL) {
            return;
        }
        lastNotifyTime = System.currentTimeMillis();
        PdOutCallbackDispatcher.getInstance().notifyCurrentBgDownloadInfo(job.toJsonString());
    }

    /**
     * 保证Downloader可用
     *
     * @return true：可用；false，不可用
     */
    private boolean ensureDownloader() {
        try {
            // The role is checked before the null test, so role NONE disables callbacks even when
            // a downloader already exists.
            if (BgPreDownloadManager.mConfig.getCtrlRole() == CtrlRole.NONE) {
                LogUtil.d(TAG, "[ensureTkdDownloader]: fail by CtrlRole = NONE");
                return false;
            }

            // Created lazily once and then reused, and limited to one download at a time.
            if (null == tkdDownloader) {
                TkdDownloaderConfig.Builder builder = new TkdDownloaderConfig.Builder()
                        .maxDownloadCountSameTime(1);
                // These builder calls can throw an Error when the SDK lacks them; the config is
                // then built with only the options set before the failure.
                try {
                    builder.isSingleSlice(true)
                            .isAutoResumeByWiFi(BgPreDownloadManager.mConfig.isAutoResumeByWiFi())
                            .limitedSpeed(BgPreDownloadManager.mConfig.getLimitedSpeed() * 1024L);
                } catch (Error e) {
                    LogUtil.e(TAG, "[PreDownloadPkg]: download sdk not support: single slice / auto resume by WiFi / limited speed config.");
                }
                tkdDownloader = TkdDownload.downloader(AppUtil.getAppContext(),
                        builder.build());
            }
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
            LogUtil.e(TAG, "[Downloader]: get fail");
            return false;
        }
    }

    /**
     * 启动下载最终任务
     */
    private void startPendingDownloads() {

        if (!ensureDownloader()) {
            return;
        }

        // Registers this object before any download starts, so the SDK's status events for these
        // packages reach onDownloadStatusChanged.
        tkdDownloader.addDownloadListener(this);

        for (Map.Entry<String, PreDownloadPkg> entry : job.getFileTasks().entrySet()) {
            PreDownloadPkg pkg = entry.getValue();

            // 如果下载成功或失败，不需要继续添加下载，即使下载目录下不存在该文件
            if (pkg.getStatus() != PreDownloadPkg.DownloadStatus.COMPLETE
                    && pkg.getStatus() != PreDownloadPkg.DownloadStatus.FAILED) {
                // A non-zero return marks the package FAILED at once; zero marks it PROGRESS
                // before any callback arrives.
                int code = tkdDownloader.startDownload(pkg.getFileSource());
                LogUtil.e(TAG, "[tkdStartDownload]: start code: " + code);
                if (code != 0) {
                    pkg.setStatus(PreDownloadPkg.DownloadStatus.FAILED);
                } else {
                    pkg.setStatus(PreDownloadPkg.DownloadStatus.PROGRESS);
                }
            }
        }

        // This second pass reconciles with the SDK's own task list by URL. If the SDK reports a
        // task COMPLETE and its file still exists, the package is set to 100 and COMPLETE,
        // overriding the status set in the first loop, even FAILED.
        for (DownloadTaskInfo info : tkdDownloader.getAllDownloadList()) {
            PreDownloadPkg pkg = job.getFileTasks().get(info.url);
            if (pkg != null
                    && info.downloadStatus == DownloadStatus.COMPLETE
                    && FileUtil.checkFileExsits(info.folderPath + File.separator + info.fileName)) {
                LogUtil.d(TAG, "[tkdStartDownload]: " + info.fileName + " tkd download complete, and file exist");
                pkg.progress = 100;
                pkg.setStatus(PreDownloadPkg.DownloadStatus.COMPLETE);
            }
        }
    }

    /**
     * The holder idiom creates the instance on first access, and class loading makes that
     * thread-safe.
     */
    public static CommonDownloadFunction getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * 开始一个下载任务
     */
    public synchronized void startJob(String fetchUrl) {
        // The one shared fetch task is reused for every call; synchronized only makes setting the
        // URL and posting atomic with respect to other startJob calls.
        fetchTask.fetchUrl = fetchUrl;

        // The next task is started by FetchResultHandler.onSuccess, so downloads begin only after
        // a successful fetch.
        fetchTask.setNextTask(downloadTask);
        scheduler.post(fetchTask);
    }

    /**
     * 判断磁盘空间是否够用。我们的策略是判断两倍于所有下载文件总大小，是否不大于当前可用空间与已下载文件大小之和。
     */
    private boolean hasEnoughSpace() {
        // Files already in the pre-download directory count as reusable space. Example: 100MB
        // total gives a cost of 200MB; with 150MB available plus a 60MB directory, 200 <= 210, so
        // there is enough space.
        long cost = job.getTotalSize() * 2L;
        long hotPatchDirSize = FileUtil.getFileSize(new File(DeviceEnv.getPreDownloadDir()));
        return cost <= DeviceEnv.getAvailableStorage() + hotPatchDirSize;
    }

    private void notifyTotalProgress() {
        PdOutCallbackDispatcher.getInstance().onTotalProgressChange(job.getTotalProgress());
    }

    /**
     * Canonical paths resolve ".." and symbolic links. The appended separator stops "/x/files2"
     * from matching base "/x/files". If a path cannot be resolved, the target counts as outside.
     */
    private static boolean isInsideDir(File baseDir, File target) {
        try {
            String basePath = baseDir.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return targetPath.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public void onDownloadStatusChanged(DownloadStatus status, DownloadTaskInfo info) {
        if (info == null || status == null) {
            return;
        }
        // While the control role is NONE, every SDK event is ignored and no package state changes.
        if (!ensureDownloader()) {
            return;
        }

        boolean needForceNotify = false;
        try {
            // Events for URLs not in the current job are dropped, for example tasks left over from
            // a job that a later fetch replaced.
            PreDownloadPkg pkg = job.getPkgByUrl(info.url);
            if (pkg == null) {
                LogUtil.w(TAG, "[onDownloadStatusChanged]: task not in PreDownloadJob :" + info.fileName + " deleted.");
                return;
            }
            LogUtil.debug(TAG + "[onDownloadStatusChanged]: fileName: %s; status: %s; progress: %s; speed: %s"
                    , info.fileName, status, info.progress, DeviceEnv.formatSize(info.speed));
            DownloadErrorDetail detail = info.errorDetail;
            // The error code is an empty string when the SDK gives no error detail; reportResult
            // stays "1" unless the MD5 check or a failure sets it to "0".
            String errCode = detail != null ? String.valueOf(detail.errCode) : "";
            String reportResult = "1";
             switch (status) {
                 // CREATE only records progress and status, with no trace entry, total-progress
                 // callback or report.
                 case CREATE:
                     pkg.progress = info.progress;
                     pkg.downloadedSize = info.downloadedSize;
                     pkg.setStatus(PreDownloadPkg.DownloadStatus.CREATED);
                     break;
                 case START:
                     pkg.progressTrace.append("_").append(info.progress);
                     pkg.statusTrace.append("_").append("s");
                     pkg.setStatus(PreDownloadPkg.DownloadStatus.START);
                     pkg.progress = info.progress;
                     pkg.downloadedSize = info.downloadedSize;
                     notifyTotalProgress();
                     DownloadReporter.reportPkgState("0", pkg, "", info.speed, reportResult, errCode, "");
                     break;
                 case PROGRESS:
                     pkg.setStatus(PreDownloadPkg.DownloadStatus.PROGRESS);
                     pkg.downloadedSize = info.downloadedSize;
                     // Total progress is pushed only when the percentage actually changes, not on
                     // every byte update.
                     if (pkg.progress != info.progress) {
                         pkg.progress = info.progress;
                         notifyTotalProgress();

                         // The trace is sampled: with lastTraceProgress 10, progress 20 is
                         // recorded because 20 % 10 == 0; progress 21 would need to exceed 20;
                         // progress 23 after 10 is recorded and becomes the new mark.
                         if (info.progress % 10 == 0
                                 || (info.progress > pkg.lastTraceProgress + 10)) {
                             pkg.lastTraceProgress = info.progress;
                             pkg.progressTrace.append("_").append(info.progress);
                             pkg.statusTrace.append("_").append("d");
                         }
                     }
                     break;
                 case PAUSE:
                     pkg.progressTrace.append("_").append(info.progress);
                     pkg.statusTrace.append("_").append("p");
                     pkg.progress = info.progress;
                     pkg.downloadedSize = info.downloadedSize;
                     pkg.setStatus(PreDownloadPkg.DownloadStatus.PAUSE);
                     notifyTotalProgress();
                     DownloadReporter.reportPkgState("0", pkg, "", info.speed, reportResult, errCode, "");
                     break;
                 case COMPLETE:
                     pkg.progressTrace.append("_").append(info.progress);
                     pkg.progress = info.progress;
                     pkg.downloadedSize = info.downloadedSize;
                     pkg.setStatus(PreDownloadPkg.DownloadStatus.COMPLETE);
                     File downloadedFile = new File(pkg.getFileSource().folderPath, pkg.getFileSource().fileName);
                     // A null MD5, for example from an unreadable file, counts as a mismatch; the
                     // comparison ignores case.
                     String md5 = FileUtil.calcMD5(downloadedFile);

                     if (md5 == null || !md5.equalsIgnoreCase(pkg.getMd5())) {
                         LogUtil.d(TAG, "[onDownloadStatusChanged]: " + info.fileName + " download complete. but md5 is error,so delete.");
                         downloadedFile.delete();
                         //检验MD5失败，重新设置为失败状态
                         pkg.setStatus(PreDownloadPkg.DownloadStatus.FAILED);
                         pkg.statusTrace.append("_").append("f");
                         // A mismatch leaves the package FAILED with code -1002 but does not set
                         // pkg.errorCode; only the FAILED branch sets that.
                         errCode = "-1002";
                         reportResult = "0";
                     } else {
                         pkg.statusTrace.append("_").append("c");
                         // The destination is destDir under the app's external files directory,
                         // keeping the downloaded file name.
                         File dstFile = new File(AppUtil.getAppExFilesDir() + File.separator + pkg.destDir, pkg.getFileSource().fileName);
                         LogUtil.d(TAG, "[onDownloadStatusChanged]: " + info.fileName + " download hotfix complete. now move to dest path: " + dstFile.getPath());

                         boolean isSuccess;
                         // If destDir resolves outside the files directory, no move is attempted
                         // and the case is treated as a rename failure.
                         if (!isInsideDir(new File(String.valueOf(AppUtil.getAppExFilesDir())), dstFile)) {
                             LogUtil.e(TAG, "[onDownloadStatusChanged]: dest path is outside of files dir: " + dstFile.getPath());
                             isSuccess = false;
                         } else {
                             // 将完整下载的文件，迁移到目的地
                             if (dstFile.exists()) {
                                 // An old copy is removed first so that it does not make renameTo
                                 // fail.
                                 dstFile.delete();
                             }

                             isSuccess = downloadedFile.renameTo(dstFile);
                         }
                         LogUtil.d(TAG, "[onDownloadStatusChanged]: rename file " + isSuccess);
                         // A failed move reports -1003, but the package stays COMPLETE and the
                         // report result stays "1".
                         if (!isSuccess) {
                             errCode = "-1003";
                         } else {
                             errCode = "";
                         }
                     }
                     notifyTotalProgress();
                     DownloadReporter.reportPkgState("0", pkg, "", info.speed, reportResult, errCode, "");
                     // Terminal states force a notification past the one-second limit so they are
                     // never dropped.
                     needForceNotify = true;
                     break;
                 case FAILED:
                     LogUtil.e(TAG, info.fileName + " download failed!!!  " + errCode);
                     pkg.progressTrace.append("_").append(info.progress);
                     pkg.statusTrace.append("_").append("f");
                     pkg.progress = info.progress;
                     pkg.downloadedSize = info.downloadedSize;
                     pkg.errorCode = errCode;
                     pkg.setStatus(PreDownloadPkg.DownloadStatus.FAILED);
                     needForceNotify = true;
                     notifyTotalProgress();
                     reportResult = "0";
                     DownloadReporter.reportPkgState("0", pkg, "", info.speed, reportResult, errCode, "");
                     break;
                 default:
                     break;
             }

            // Runs for every status, including unhandled ones, so each event can trigger a
            // throttled job-info notification.
            notifyInfoChanged(needForceNotify);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 单例持有类
     */
    private static class SingletonHolder {
        /**
         * 单例对象
         */
        private static final CommonDownloadFunction instance = new CommonDownloadFunction();
    }
}
