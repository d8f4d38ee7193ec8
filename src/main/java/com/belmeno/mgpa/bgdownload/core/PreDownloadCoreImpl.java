/*
 * Drives background pre-downloading of a job's packages through one lazily built downloader.
 * Public calls such as start, stop, recover and destroy mostly post reusable tasks to the
 * executor: a fetch task that refreshes the current job, a download task that checks preconditions
 * and then starts each unfinished package, and a stop task that pauses them. Download status
 * events arrive in onDownloadStatusChanged, which updates the matching package, persists it
 * through pkgStore, reports it and pushes package and job status to listeners. currentJob is the
 * state shared by these tasks and callbacks, and the downloader is created on first need unless
 * the control role is NONE.
 */
package com.belmeno.mgpa.bgdownload.core;

import com.belmeno.mgpa.bgdownload.BgPreDownloadManager;
import com.belmeno.mgpa.bgdownload.CtrlRole;
import com.belmeno.mgpa.bgdownload.EndReason;
import com.belmeno.mgpa.bgdownload.IPreDownloadJobListener;
import com.belmeno.mgpa.bgdownload.PreDownloadJobInfo;
import com.belmeno.mgpa.bgdownload.PreDownloadJobStatus;
import com.belmeno.mgpa.bgdownload.strategy.DownloaderLibType;
import com.belmeno.mgpa.toolkit.util.AppUtil;
import com.belmeno.mgpa.toolkit.util.DeviceUtil;
import com.belmeno.mgpa.toolkit.util.FileUtil;
import com.belmeno.mgpa.toolkit.util.LogUtil;
import com.tencent.tkd.downloader.DownloadListener;
import com.tencent.tkd.downloader.DownloadStatus;
import com.tencent.tkd.downloader.DownloadTaskInfo;
import com.tencent.tkd.downloader.ITkdDownloader;
import com.tencent.tkd.downloader.TkdDownload;
import com.tencent.tkd.downloader.TkdDownloaderConfig;

import java.io.File;
import java.util.Map;

public class PreDownloadCoreImpl extends BaseDownloadCore implements DownloadListener {
    /**
     * Created on demand by ensureDownloader; stays null while the control role is NONE or creation
     * fails.
     */
    private ITkdDownloader downloader;
    /**
     * Time in milliseconds of the last report sent by notifyDownloadInfo, used to throttle
     * unforced reports to one per second.
     */
    private long lastNotifyTime = 0;
    /**
     * Read by getTaskInfo: once true, task info comes from memory rather than from pkgStore's
     * cache.
     */
    private boolean destroyed = false;

    /**
     * These three task objects are reused: each post puts the same instance on the executor again,
     * and fetchTask carries the next task chosen by start or recover.
     */
    private final Task fetchTask = new FetchTask(this);
    private final Task downloadTask = new Task() {
        @Override
        public void run() {
            LogUtil.d("MGPA-PreDownloadCoreImp", "[DownloadTask]: execute downloadTask");
            try {
                // Requires the job to have been fetched: any status ordered before INFO_FETCH_END,
                // such as INFO_FETCH_START, stops here without notifying anyone.
                if (currentJob.getStatus().ordinal() < PreDownloadJobStatus.INFO_FETCH_END.ordinal()) {
                    LogUtil.d("MGPA-PreDownloadCoreImp", "[startDownload]: not fetch download task.");
                    return;
                }

                // 没有下载任务
                if (!currentJob.hasUnfinishedPkg()) {
                    LogUtil.d("MGPA-PreDownloadCoreImp", "[startDownload]: no tasks.");
                    currentJob.setEndReason(EndReason.NO_TASKS);
                    notifyJobStatus(PreDownloadJobStatus.FOLLOW_END, currentJob);
                    return;
                }

                // 当前不允许下载
                if (!currentJob.isAllowDownload()) {
                    // A positive error code means the job is waiting to retry, so it ends with
                    // DELAY_RETRY; otherwise it ends with NO_ALLOW.
                    LogUtil.d("MGPA-PreDownloadCoreImp", "[startDownload]: " + (currentJob.getErrorCode() > 0 ? "retry after while." : "don't allow download."));
                    currentJob.setEndReason(currentJob.getErrorCode() > 0 ? EndReason.DELAY_RETRY : EndReason.NO_ALLOW);
                    notifyJobStatus(PreDownloadJobStatus.FOLLOW_END, currentJob);
                    return;
                }

                // 存储空间不足
                if (!hasEnoughSpace()) {
                    LogUtil.d("MGPA-PreDownloadCoreImp", "[startDownload]: don't enough space");
                    currentJob.setEndReason(EndReason.NO_SPACE);
                    notifyJobStatus(PreDownloadJobStatus.FOLLOW_END, currentJob);
                    return;
                }

                // Reached only when downloading is allowed and space suffices; a positive error
                // code still postpones the start as a delayed retry.
                if (currentJob.getErrorCode() > 0) {
                    LogUtil.d("MGPA-PreDownloadCoreImp", "[startDownload]: retry after while.");
                    currentJob.setEndReason(EndReason.DELAY_RETRY);
                    notifyJobStatus(PreDownloadJobStatus.FOLLOW_END, currentJob);
                    return;
                }

                // 移动网络情况未允许（计费）
                if (!BgPreDownloadManager.mConfig.isCanMobileNet() && !DeviceUtil.isWifiConnect()) {
                    LogUtil.d("MGPA-PreDownloadCoreImp", "[startDownload]: no allow download without WiFi.");
                    currentJob.setEndReason(EndReason.INCORRECT_NETWORK);
                    notifyJobStatus(PreDownloadJobStatus.FOLLOW_END, currentJob);
                    return;
                }

                // 启动下载
                startTkdDownload();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private final Task stopTask = new Task() {
        @Override
        public void run() {
            try {
                // With no downloader, whether from control role NONE or a failed creation, nothing
                // is paused and no info is sent.
                if (!ensureDownloader()) return;

                // 停止开始之前，重置总进度为-1。
                PdOutCallbackDispatcher.getInstance().onTotalProgressChange(-1);

                for (DownloadTaskInfo info : downloader.getAllDownloadList()) {
                    // Only downloader tasks whose URL belongs to the current job are touched; all
                    // others are left as they are.
                    PreDownloadPkg pkg = currentJob.getPkgByUrl(info.url);

                    if (pkg == null) continue;

                    // Tasks already paused or complete are skipped, so only the others are paused,
                    // persisted and traced with the 'fp' marker.
                    if (!info.downloadStatus.equals(DownloadStatus.PAUSE)
                            && !info.downloadStatus.equals(DownloadStatus.COMPLETE)) {
                        // 停止
                        downloader.pauseDownload(info.url);
                        pkg.setStatus(PreDownloadPkg.DownloadStatus.PAUSE);
                        pkgStore.savePkgInfo(pkg);

                        pkg.progressTrace.append("_").append(info.progress);
                        pkg.statusTrace.append("_").append("fp");
                    }
                }

                // 更新进度
                String taskJson = currentJob.toJsonString();
                // Publishes the full job JSON immediately, unlike notifyDownloadInfo, which sends
                // toReportJson and is throttled.
                PdOutCallbackDispatcher.getInstance().notifyCurrentBgDownloadInfo(taskJson);

            } catch (Exception e) {
                // 捕获所有需要捕获的异常
                e.printStackTrace();
            }
        }
    };

    /**
     * Reads and persists job and package records; FetchTask also requests new jobs from it.
     */
    final PreDownloadModel pkgStore = new PreDownloadModel();

    /**
     * Holder idiom: the instance is built when getInstance first touches this class, and JVM class
     * initialisation makes that creation happen once.
     */
    private static class SingletonHolder {
        private static final PreDownloadCoreImpl instance = new PreDownloadCoreImpl();
    }

    private PreDownloadCoreImpl() {
        super(TaskScheduler.getInstance());
    }

    public static PreDownloadCoreImpl getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * 通知文件状态改变
     */
    private void notifyPkgStatus(PreDownloadPkg.DownloadStatus status, PreDownloadPkg pkg) {
        if (pkg == null) return;

        for (IPreDownloadJobListener l : jobListeners) {
            // convertFrom is called once per listener, and each listener receives the status
            // passed in rather than one re-read from the package.
            l.onPreDownloadFileStatusChange(status, PreDownloadJobInfo.PreDownloadPkgInfo.convertFrom(pkg));
        }
    }

    /**
     * Called after a successful fetch with the new job: deletes each downloader task whose URL is
     * not in that job, then removes leftover temporary files if the job has no packages at all.
     * Task deletion is skipped when no downloader can be obtained, but the temp file cleanup still
     * runs.
     */
    void clearHistoryTasks(PreDownloadJob info) {
        if (ensureDownloader()) {
            for (DownloadTaskInfo task : downloader.getAllDownloadList()) {
                PreDownloadPkg pkg = info.getPkgByUrl(task.url);
                if (pkg == null) {
                    LogUtil.d("MGPA-PreDownloadCoreImp", "[clearHistoryTask]: " + task.fileName + " is no in native jobInfo, delete.");
                    downloader.deleteDownload(task.url);
                }
            }
        }

        if (!info.hasPkgs()) {
            deleteTempFiles();
        }
    }

    private void notifyDownloadInfo(Boolean force) {
        // Unforced calls within 1000 ms of the last report are dropped; for example, calls at 0,
        // 400 and 1200 ms send reports at 0 and 1200 only. Forced calls always send and restart
        // the window.
        if (!force && (System.currentTimeMillis() - lastNotifyTime) < 1000) {
            return;
        }

        lastNotifyTime = System.currentTimeMillis();
        PdOutCallbackDispatcher.getInstance().notifyCurrentBgDownloadInfo(currentJob.toReportJson());
    }

    /**
     * Delete tmp files in the download directory.
     */
    private void deleteTempFiles() {
        // Only direct children of the download directory are scanned; listFiles returns null when
        // the path is missing or not a directory, which ends the method.
        File directory = new File(BgPreDownloadManager.mConfig.getDownloadPath());
        File[] listFiles = directory.listFiles();
        if (listFiles == null || listFiles.length == 0) {
            return;
        }

        for (File file : listFiles) {
            // Only files with the .tkddtmp suffix are deleted, and each attempt is reported with
            // its result and the code '3'.
            if (file.getName().endsWith(".tkddtmp")) {
                boolean res = file.delete();
                DownloadReporter.reportFileEvent(file, res, "3");
            }
        }
    }

    private boolean ensureDownloader() {
        try {
            // Control role NONE disables the downloader, so each caller that needs it returns
            // early.
            if (BgPreDownloadManager.mConfig.getCtrlRole() == CtrlRole.NONE) {
                LogUtil.d("MGPA-PreDownloadCoreImp", "[ensureTkdDownloader]: fail by CtrlRole = NONE");
                return false;
            }

            if (downloader == null) {
                TkdDownloaderConfig.Builder builder = new TkdDownloaderConfig.Builder();

                // 同时只下载一个任务
                builder.maxDownloadCountSameTime(1);

                // 部分Downloader不支持以下配置，设置时会抛错
                try {
                    // The optional settings are grouped so that an Error from an SDK lacking one
                    // skips the rest of the group but still builds the downloader with the
                    // one-at-a-time limit. The speed limit is scaled by 1024 in long arithmetic,
                    // so a setting of 200 becomes 204800.
                    builder.isSingleSlice(true)
                            .isAutoResumeByWiFi(BgPreDownloadManager.mConfig.isAutoResumeByWiFi())
                            .limitedSpeed(BgPreDownloadManager.mConfig.getLimitedSpeed() * 1024L);
                } catch (Error e) {
                    // 不支持单文件多线程。不支持Wifi下自动恢复。不支持下载限速。
                    LogUtil.e("MGPA-PreDownloadCoreImp", "[PreDownloadPkg]: download sdk not support: single slice / auto resume by WiFi / limited speed config.");
                }

                // Built once and kept; later calls reuse it.
                downloader = TkdDownload.downloader(AppUtil.getAppContext(), builder.build());
            }
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
            LogUtil.e("MGPA-PreDownloadCoreImp", "[Downloader]: get fail");
        }
        return false;
    }

    private boolean hasEnoughSpace() {
        // Needs free space of twice the job's total size and counts the bytes already in the
        // pre-download directory as available. For example, a 500 MB job passes with 600 MB free
        // and 400 MB already downloaded, because 1000 is at most 1000.
        return currentJob.getTotalSize() * 2L <= DeviceEnv.getAvailableStorage()
                + FileUtil.getFileSize(new File(DeviceEnv.getPreDownloadDir()));
    }

    private void notifyTotalProgress() {
        PdOutCallbackDispatcher.getInstance().onTotalProgressChange(currentJob.getTotalProgress());
    }

    private void startTkdDownload() {
        if (!ensureDownloader()) return;

        // Registers this object for status events before any start, so events from the starts
        // below reach onDownloadStatusChanged.
        downloader.addDownloadListener(this);
        boolean newError = false, newFinish = false;
        // First pass: reconciles each package with the downloader's history and starts whatever is
        // neither complete nor failed.
        for (Map.Entry<String, PreDownloadPkg> taskEntry : currentJob.getFileTasks().entrySet()) {
            PreDownloadPkg pkg = taskEntry.getValue();
            String expectPath = pkg.getFileSource().folderPath;


            // 从history中查看，如果地址不一致将其移除。
            DownloadTaskInfo history = downloader.getDownload(pkg.getFileSource().url);
            // A history entry saved under a different folder is deleted so that the start below
            // uses the package's expected folder; when expectPath is null the history is kept.
            if (null != history) {
                String checkPath = history.folderPath;
                if (expectPath != null && !expectPath.equals(checkPath)) {
                    LogUtil.w("MGPA-PreDownloadCoreImp", "[tkdStartDownload]: expectPath: " + expectPath + " realPath: " + checkPath);
                    downloader.deleteDownload(history.url);
                }
            }

            // 如果任务不是完成或失败状态，则开始下载。
            if (!(pkg.getStatus() == PreDownloadPkg.DownloadStatus.COMPLETE
                    || pkg.getStatus() == PreDownloadPkg.DownloadStatus.FAILED)) {
                // A non-zero start code marks the package FAILED; zero marks it PROGRESS before
                // any event arrives.
                int startResult = downloader.startDownload(pkg.getFileSource());
                LogUtil.e("MGPA-PreDownloadCoreImp", "[tkdStartDownload]: start code: " + startResult);

                if (startResult != 0) {
                    pkg.setStatus(PreDownloadPkg.DownloadStatus.FAILED);
                    newError = true;
                } else {
                    pkg.setStatus(PreDownloadPkg.DownloadStatus.PROGRESS);
                }
            }
        }

        // Second pass: a downloader task that is COMPLETE and whose file still exists marks its
        // package COMPLETE at 100 percent and persists it, which catches files finished before
        // this call.
        for (DownloadTaskInfo task : downloader.getAllDownloadList()) {
            PreDownloadPkg pkg = currentJob.getFileTasks().get(task.url);
            if (pkg != null && task.downloadStatus == DownloadStatus.COMPLETE &&
                    FileUtil.checkFileExsits(task.folderPath + File.separator + task.fileName)) {
                LogUtil.d("MGPA-PreDownloadCoreImp", task.fileName + " tkd down complete, and file exist");
                pkg.progress = 100;
                pkg.setStatus(PreDownloadPkg.DownloadStatus.COMPLETE);
                pkgStore.savePkgInfo(pkg);
                newFinish = true;
            }
        }

        // 先通知下载信息
        if (newError || newFinish) notifyDownloadInfo(true);

        // The job ends only when updateJobStatus reports a change. Failure is checked first, and
        // because of short-circuit evaluation a true result there skips the completion check.
        if ((newError && currentJob.updateJobStatus(PreDownloadPkg.DownloadStatus.FAILED))
                || (newFinish && currentJob.updateJobStatus(PreDownloadPkg.DownloadStatus.COMPLETE))) {
            notifyJobStatus(PreDownloadJobStatus.FOLLOW_END, currentJob);
        }
    }

    /**
     * 恢复实现
     */
    @Override
    public synchronized void resume() {
        // Posts the download task directly without fetching; that task returns early if the job
        // was never fetched.
        executor.post(downloadTask);
        destroyed = true;
    }

    /**
     * 获取实现
     */
    @Override
    public long getDownloadedBytes() {
        // Sums downloadedSize over all packages; if iteration throws, the exception is printed and
        // the partial sum reached so far is returned.
        long downloadedBytes = 0;
        try {
            for (Map.Entry<String, PreDownloadPkg> entry : currentJob.getFileTasks().entrySet()) {
                PreDownloadPkg pkg = entry.getValue();
                downloadedBytes += pkg.downloadedSize;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return downloadedBytes;
    }

    /**
     * 开始实现
     */
    @Override
    public synchronized void start() {
        // 要先获取下载文件队列
        if (!currentJob.hasUnfinishedPkg()) {
            // Nothing is left to download, so a job is fetched first, with the download task
            // chained to run after a successful fetch.
            fetchTask.setNextTask(downloadTask);
            executor.post(fetchTask);
        } else {
            executor.post(downloadTask);
        }
    }

    /**
     * 恢复实现
     */
    @Override
    public void recover() {
        // Refreshes the job only when nothing is unfinished, and clears nextTask so the fetch does
        // not start downloading; with unfinished packages this method does nothing.
        if (!currentJob.hasUnfinishedPkg()) {
            fetchTask.setNextTask(null);
            executor.post(fetchTask);
        }
    }

    /**
     * 删除实现
     */
    @Override
    public synchronized void deletePreDownloadFiles(String[] filesNames) {
        // A null or empty array means delete everything. destroy resets the job and posts a stop
        // that runs later on the executor, then each completed file the downloader still has on
        // disk is deleted and reported with code '2'. Downloader tasks themselves are not removed
        // on this path.
        if (filesNames == null || filesNames.length <= 0) {
            // 删除全部文件
            destroy();
            if (!ensureDownloader()) return;

            for (DownloadTaskInfo task : downloader.getAllDownloadList()) {
                String path = task.folderPath + File.separator + task.fileName;
                if (task.downloadStatus == DownloadStatus.COMPLETE && FileUtil.isFileExsits(path)) {
                    // 删除已完成的文件
                    boolean res = FileUtil.deleteFile(path);
                    DownloadReporter.reportFileEvent(new File(path), res, "2");
                }
            }
        } else {
            // For named files, each must belong to the current job and be known to the downloader.
            // Its finished file, its downloader task and its package entry are then removed, while
            // names missing from the job or from history are logged and skipped.
            if (!ensureDownloader()) return;
            for (String fileName : filesNames) {
                PreDownloadPkg pkg = currentJob.getPkgByFileName(fileName);
                if (pkg == null || pkg.getFileSource() == null) {
                    LogUtil.d("MGPA-PreDownloadCoreImp", "[deletePreDownloadFiles]: task is not in current list:" + fileName);
                    continue;
                }

                String url = pkg.getFileSource().url;
                DownloadTaskInfo info = downloader.getDownload(url);
                if (null != info) {
                    String path = info.folderPath + File.separator + info.fileName;
                    if (info.downloadStatus == DownloadStatus.COMPLETE && FileUtil.isFileExsits(path)) {
                        // 删除已完成的文件
                        boolean res = FileUtil.deleteFile(path);
                        DownloadReporter.reportFileEvent(new File(path), res, "2");
                    }

                    // 从下载器中移除任务
                    downloader.deleteDownload(url);

                    // 从列表中移除
                    currentJob.removePkg(fileName);

                } else {
                    LogUtil.d("MGPA-PreDownloadCoreImp", "[deletePreDownloadFiles]: task is not in history: " + fileName);
                }
            }
        }
    }

    /**
     * 毁灭实现
     */
    @Override
    public synchronized void destroy() {
        // The steps run in order: reset the job and mark it destroyed, post the stop task, delete
        // temp files, then detach this listener. Posting means the pause runs later on the
        // executor, after the job has been reset.
        currentJob.reset();
        destroyed = true;
        stop();
        deleteTempFiles();

        // Without a downloader there is no listener to remove.
        if (!ensureDownloader()) return;

        // 移除Listener
        downloader.removeDownloadListener(this);
    }

    /**
     * 暂停实现
     */
    @Override
    public synchronized void stop() {
        // 取消下载
        executor.post(stopTask);
    }

    /**
     * 下载器获取
     */
    @Override
    public DownloaderLibType getDownloaderType() {
        return DownloaderLibType.OWN;
    }

    /**
     * 是否预下载
     */
    @Override
    public boolean isPreDownloading() {
        return true;
    }

    /**
     * 获取任务json
     */
    public String getTaskJson() {
        return currentJob.toJsonString();
    }

    public String getTaskInfo() {
        String bgPreDownloadInfo;
        // Before any packages exist and before a destroy, the cached info from pkgStore is
        // returned; otherwise the in-memory job JSON is returned.
        if (!currentJob.hasPkgs() && !destroyed) {
            // 返回BgPreDownloadInfo
            bgPreDownloadInfo = pkgStore.getBgPreDownloadFromCache();
        } else {
            // 返回FileInfo
            LogUtil.d("MGPA-PreDownloadCoreImp", "[getBgPreDownloadFromCache]: turn to get from memory.");
            bgPreDownloadInfo = getTaskJson();
        }
        return bgPreDownloadInfo;
    }

    @Override
    public void onDownloadStatusChanged(DownloadStatus status, DownloadTaskInfo dti) {
        // Events are ignored when either argument is null or no downloader is available.
        if (null == dti || null == status || !ensureDownloader()) {
            return;
        }

        try {
            PreDownloadPkg pkg = currentJob.getPkgByUrl(dti.url);

            // An event for a URL not in the current job deletes that task from the downloader, so
            // stray tasks do not keep running.
            if (null == pkg) {
                downloader.deleteDownload(dti.url);
                LogUtil.w("MGPA-PreDownloadCoreImp", "[onDownloadStatusChanged]: task not in PreDownloadJob :"
                        + dti.fileName + " deleted.");
                return;
            }

            LogUtil.debug("MGPA-PreDownloadCoreImp[onDownloadStatusChanged]: "
                            + "fileName: %s; status: %s; progress: %s; speed: %s",
                    dti.fileName, status, dti.progress, DeviceEnv.formatSize(dti.speed));

            boolean forceReport = false;
            // resultCode '1' means success unless the FAILED branch or a bad MD5 switches it to
            // '0'.
            String resultCode = "1";
            String errCode;// 错误码，取errCode
            if (dti.errorDetail != null) {
                errCode = String.valueOf(dti.errorDetail.errCode);
            } else {
                errCode = "";
            }

            // 更新tkd状态
            switch (status) {
                case CREATE: {
                    // Creation only syncs progress and status, with no trace, save or report.
                    pkg.progress = dti.progress;
                    pkg.downloadedSize = dti.downloadedSize;
                    pkg.setStatus(PreDownloadPkg.DownloadStatus.CREATED);
                    break;
                }
                case START: {
                    // Trace markers per event are s for start, d for a progress step, p for pause,
                    // f for failure and c for a verified complete.
                    pkg.progressTrace.append("_").append(dti.progress);
                    pkg.statusTrace.append("_").append("s");

                    pkg.setStatus(PreDownloadPkg.DownloadStatus.START);
                    pkg.progress = dti.progress;
                    pkg.downloadedSize = dti.downloadedSize;
                    notifyTotalProgress();

                    DownloadReporter.reportPkgStateSized("0", pkg, "", dti.speed, "1", errCode, "", dti.downloadedSize);
                    break;
                }
                case PROGRESS: {
                    pkg.setStatus(PreDownloadPkg.DownloadStatus.PROGRESS);
                    pkg.downloadedSize = dti.downloadedSize;
                    // Work is done only when the percentage changed, so repeated events at the
                    // same percentage only refresh size and status.
                    if (pkg.progress != dti.progress) {
                        pkg.progress = dti.progress;
                        notifyTotalProgress();

                        // A trace entry is added at each multiple of 10, or after a jump past the
                        // last traced value plus 10. With lastTraceProgress at 20, 30 is traced by
                        // the first rule and 31 by the second, while 25 is not traced.
                        if (dti.progress % 10 == 0 /* 每间隔10%记录一次 */
                                || dti.progress > pkg.lastTraceProgress + 10 /* 增长10%记录一次 */) {
                            pkg.lastTraceProgress = dti.progress;
                            pkg.progressTrace.append("_").append(dti.progress);
                            pkg.statusTrace.append("_").append("d");
                        }
                        // Persisted on every percentage change, whether or not a trace entry was
                        // added.
                        pkgStore.savePkgInfo(pkg);
                    }
                    break;
                }
                case PAUSE: {
                    pkg.progressTrace.append("_").append(dti.progress);
                    pkg.statusTrace.append("_").append("p");

                    pkg.progress = dti.progress;
                    pkg.downloadedSize = dti.downloadedSize;
                    pkg.setStatus(PreDownloadPkg.DownloadStatus.PAUSE);
                    pkgStore.savePkgInfo(pkg);
                    notifyTotalProgress();

                    DownloadReporter.reportPkgStateSized("0", pkg, "", dti.speed, "1", errCode, "", dti.downloadedSize);
                    break;
                }
                case FAILED: {
                    LogUtil.e("MGPA-PreDownloadCoreImp", dti.fileName + " download failed!!!  " + errCode);

                    pkg.progressTrace.append("_").append(dti.progress);
                    pkg.statusTrace.append("_").append("f");

                    pkg.progress = dti.progress;
                    pkg.downloadedSize = dti.downloadedSize;
                    // The downloader's error code is kept on the package for later reports.
                    pkg.errorCode = errCode;
                    pkg.setStatus(PreDownloadPkg.DownloadStatus.FAILED);
                    pkgStore.savePkgInfo(pkg);
                    notifyTotalProgress();

                    resultCode = "0";
                    DownloadReporter.reportPkgStateSized("0", pkg, "", dti.speed, resultCode, errCode, "", dti.downloadedSize);
                    forceReport = true;
                    break;
                }
                case COMPLETE: {
                    pkg.progressTrace.append("_").append(dti.progress);
                    pkg.progress = dti.progress;
                    pkg.downloadedSize = dti.downloadedSize;
                    pkg.setStatus(PreDownloadPkg.DownloadStatus.COMPLETE);

                    // check file md5
                    File file = new File(pkg.getFileSource().folderPath, pkg.getFileSource().fileName);
                    // A null MD5, or one that differs from the expected value when compared
                    // case-insensitively, gets the file deleted and turns the package into a
                    // failure with errCode -1002.
                    String localMd5 = FileUtil.calcMD5(file);
                    if (localMd5 == null || !localMd5.equalsIgnoreCase(pkg.getMd5())) {
                        LogUtil.d("MGPA-PreDownloadCoreImp", "[onDownloadStatusChanged]: " + dti.fileName + " download complete. " +
                                "but md5 is error,so delete.");

                        // 这里的行为是将文件删除
                        file.delete();

                        resultCode = "0";
                        errCode = "-1002";
                        pkg.setStatus(PreDownloadPkg.DownloadStatus.FAILED);

                        pkg.statusTrace.append("_").append("f");

                        pkgStore.savePkgInfo(pkg);
                        notifyTotalProgress();

                        DownloadReporter.reportPkgStateSized("0", pkg, "", dti.speed, resultCode, errCode, "", dti.downloadedSize);
                    } else {
                        pkg.statusTrace.append("_").append("c");

                        // Cleared so that the success report carries no error code.
                        errCode = "";

                        pkgStore.savePkgInfo(pkg);
                        notifyTotalProgress();

                        DownloadReporter.reportPkgStateSized("0", pkg, "", dti.speed, resultCode, errCode, "", dti.downloadedSize);
                    }
                    // Both outcomes force the info report past the one-second throttle.
                    forceReport = true;
                    break;
                }
                default:
                    break;
            }

            // Reports are throttled except after failures and completions.
            notifyDownloadInfo(forceReport);

            // job/pkg同级通知
            notifyPkgStatus(pkg.getStatus(), pkg);
            // The job status is pushed only when updateJobStatus says this package's status
            // changed it.
            if (currentJob.updateJobStatus(pkg.getStatus())) {
                notifyJobStatus(currentJob.getStatus(), currentJob);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String queryTask(boolean useAllDownloadPkgs) {
        // true returns getTaskInfo, which may come from the cache; false always returns the
        // in-memory job JSON.
        if (useAllDownloadPkgs) {
            return getInstance().getTaskInfo();
        }
        return getInstance().getTaskJson();
    }
}
