/*
 * Drives a background pre-download through the DolphinController singleton and mirrors its
 * progress into currentJob, whose status changes go out through notifyJobStatus. The public
 * controls post runnables onto the executor: fetchInfo asks only for version info, start and
 * resume cancel any running check and ask again with startRequested set, and stop cancels and
 * pauses. start, resume and fetchInfo also post pollRunner, which re-posts itself while the
 * controller reports pre-downloading. DolphinListener receives the controller's callbacks:
 * onGetNewVersion rebuilds the job and decides from startRequested whether the download proceeds,
 * onProgress updates packages, and onSuccess or onError close the job.
 */
package com.belmeno.mgpa.bgdownload.core;

import android.app.Service;

import com.belmeno.mgpa.bgdownload.EndReason;
import com.belmeno.mgpa.bgdownload.PreDownloadJobStatus;
import com.belmeno.mgpa.bgdownload.strategy.DownloaderLibType;
import com.belmeno.mgpa.bgdownload.strategy.dolphin.DolphinObserver4TGPA;
import com.belmeno.mgpa.toolkit.util.AppDataUtil;
import com.belmeno.mgpa.toolkit.util.LogUtil;

import java.util.Map;

/**
 * 基于 Dolphin 的预下载器
 */
public class DolphinDownloader extends BaseDownloadCore implements DownloadController {

    /**
     * Set when fetchRunner issues a check; onError clears it on the cancel code.
     */
    boolean fetchRequested = false;
    /**
     * Consumed by onGetNewVersion: true means the check came from startRunner and the download
     * should go on; it is reset there so a later plain fetch does not download.
     */
    boolean startRequested = false;
    /**
     * Byte count sent with every report; scaled in onProgress and reset to 0 when a new version is
     * announced.
     */
    private long downloadedBytes = 0;

    private class DolphinListener implements DolphinObserver4TGPA{

        @Override
        public void onError(long errorCode) {
            LogUtil.debug("TGPA-DolphinDownloader[onError]: " + errorCode);
            String failReason = "";

            if(errorCode == 221249538L){
                // 取消下载时本次任务结束，不做上报
                LogUtil.d("TGPA-DolphinDownloader", "[onError]: just do not continue download, callFetch: " + fetchRequested);
                // For this code nothing is reported, polling is not removed and currentJob keeps
                // its current status.
                fetchRequested = false;
                return;
            }
            else if(errorCode == 154140722L){
                LogUtil.d("TGPA-DolphinDownloader", "[onError]: APK too old.");
                failReason = "apk too old";
            }
            DownloadReporter.reportPkgStateSized("0", null, "totalTAG", 0, "0", String.valueOf(errorCode), failReason, downloadedBytes);

            markFailed(errorCode);
            executor.remove(pollRunner);
            notifyJobStatus(PreDownloadJobStatus.FOLLOW_END, currentJob);
        }

        @Override
        public boolean onGetNewVersion(long remoteVersionSize, long needDownloadSize, String fileInfo) {
            LogUtil.debug("[onGetNewVersion]: remoteSize:%d needDownloadSize:%d fileInfo: %s", remoteVersionSize,needDownloadSize, fileInfo);

            // 只有 startRunner 发起时才继续下载
            boolean needDownload = startRequested;
            // Without a pending start request nothing will be downloaded, so polling is stopped
            // here.
            if(startRequested) {
                startRequested = false;
            }
            else{
                executor.remove(pollRunner);
            }

            downloadedBytes = 0;

            //reset current job
            currentJob = buildJob(remoteVersionSize,needDownloadSize,fileInfo);
            notifyJobStatus(PreDownloadJobStatus.INFO_FETCH_END,currentJob);

            return needDownload;
        }

        @Override
        public void onProgress(int curVersionStage, long needDownloadSize, long downloadedSize) {
            LogUtil.debug("TGPA-DolphinDownloader[onProgress]: curVersionStage:%d needDownloadSize:%d downloadedSize: %d", curVersionStage,needDownloadSize, downloadedSize);
            // Callbacks for any other stage are ignored entirely, including the byte count below.
            if (curVersionStage != 95) {
                return;
            }
            //接口没有提供downloadBytes，这里需要转换一下
            downloadedBytes = (downloadedSize * 1024);

            // When updateJobStatus returns true, the job's new status picks the helper and
            // listeners are notified; when false, only package progress changes and nothing is
            // notified.
            if (currentJob.updateJobStatus(PreDownloadPkg.DownloadStatus.PROGRESS)) {
                if (currentJob.getStatus() == PreDownloadJobStatus.DOWNLOAD_START) {
                    onStartProgress(needDownloadSize,downloadedSize);
                } else
                    onDownloadProgress(needDownloadSize,downloadedSize);

                notifyJobStatus(currentJob.getStatus(), currentJob);
            } else {
                onDownloadProgress(needDownloadSize,downloadedSize);
            }
        }


        @Override
        public void onSuccess() {
            LogUtil.debug("TGPA-DolphinDownloader[onSuccess]");
            DownloadReporter.reportPkgStateSized("0", null, "totalTAG", 0, "1", "", "",downloadedBytes);

            completeJob();
            executor.remove(pollRunner);
            notifyJobStatus(PreDownloadJobStatus.FOLLOW_END, currentJob);
        }
    }

    /**
     * Every new job starts allowed, error-free and at INFO_FETCH_END; the absolute size is the
     * remote version size, while at most one package stands for the bytes still to fetch.
     */
    private PreDownloadJob buildJob(long absTotalSize,long needDownloadSize,String fileInfo) {
        PreDownloadJob job = new PreDownloadJob();
        job.setAllowDownload(true);
        job.setErrorCode(0);
        job.setAbsTotalSize(absTotalSize);

        if (needDownloadSize > 0) {
            String pkgName = "dolphinFile_" + needDownloadSize;
            PreDownloadPkg filePkg = new PreDownloadPkg(pkgName, "", pkgName, needDownloadSize, "", false);
            job.addPkg(filePkg);
        }
        job.setStatus(PreDownloadJobStatus.INFO_FETCH_END);
        job.setEndReason(EndReason.NONE);
        return job;
    }

    /**
     * Percent is downloaded over total, e.g. 50 of 200 gives 25; each package gets an equal share
     * of the downloaded amount, and a job with no packages does nothing.
     */
    private void onStartProgress(long totalBytes,long downloadedBytes) {
        int total = currentJob.getFileTasks().size();
        int persent = 0;
        if (totalBytes > 0) {
            persent = (int) (((float) downloadedBytes / (float) totalBytes) * 100);
        }
        long currentSize =  total > 0 ? (downloadedBytes / total) : 0;

        if (currentJob.getStatus() == PreDownloadJobStatus.DOWNLOAD_START) {
            for (Map.Entry<String, PreDownloadPkg> entry : currentJob.getFileTasks().entrySet()) {
                PreDownloadPkg task = entry.getValue();
                task.progressTrace.append("_").append(persent);
                task.statusTrace.append("_").append("s");
                task.downloadedSize = currentSize;
                task.setStatus(PreDownloadPkg.DownloadStatus.START);
                // downloadedBytes here is the parameter, which shadows the field, so the report
                // carries the unscaled callback value.
                DownloadReporter.reportPkgStateSized("0", task, "", 0, "1", "", "",downloadedBytes);
            }
        }
    }

    /**
     * Same percent and per-package share as onStartProgress, but without reports; with zero
     * packages the loop is skipped.
     */
    private void onDownloadProgress(long totalBytes,long downloadedBytes) {
        int total = currentJob.getFileTasks().size();
        int persent = 0;
        if (totalBytes > 0) {
            persent = (int) (((float) downloadedBytes / (float) totalBytes) * 100);
        }
        long currentSize =  total > 0 ? (downloadedBytes / total) : 0;

        for (Map.Entry<String, PreDownloadPkg> entry : currentJob.getFileTasks().entrySet()) {
            PreDownloadPkg task = entry.getValue();
            task.progress = persent;
            task.downloadedSize = currentSize;
            task.setStatus(PreDownloadPkg.DownloadStatus.PROGRESS);
            // The trace grows only after a gain of at least 10 points: with lastTraceProgress 20,
            // progress 29 adds nothing while 30 appends _30 and _d.
            if (task.progress - task.lastTraceProgress >= 10) {
                task.lastTraceProgress = task.progress;
                task.progressTrace.append("_").append(task.progress);
                task.statusTrace.append("_").append("d");
            }
        }
    }

    /**
     * Marks and reports every package as failed with the error code, then ends the job; with no
     * packages only the job status and end reason change.
     */
    private void markFailed(long errorCode) {
        for (Map.Entry<String, PreDownloadPkg> entry : currentJob.getFileTasks().entrySet()) {
            PreDownloadPkg task = entry.getValue();
            task.setStatus(PreDownloadPkg.DownloadStatus.FAILED);
            task.progressTrace.append("_").append(task.progress);
            task.statusTrace.append("_").append("f");

            DownloadReporter.reportPkgStateSized("0", task, "", 0, "0", String.valueOf(errorCode), "",downloadedBytes);
        }

        currentJob.setStatus(PreDownloadJobStatus.FOLLOW_END);
        currentJob.setEndReason(((errorCode== 154140722L)? EndReason.APK_TOO_OLD:EndReason.DOWNLOAD_ERROR));
    }

    private void startPoll(){
        executor.post(pollRunner);
    }

    /**
     * Only started or progressing packages move to PAUSE; completed or failed ones keep their
     * status, but the job becomes DOWNLOAD_PAUSE in every case.
     */
    private void pauseJob() {
        for (Map.Entry<String, PreDownloadPkg> entry : currentJob.getFileTasks().entrySet()) {
            PreDownloadPkg task = entry.getValue();
            if(task.getStatus() == PreDownloadPkg.DownloadStatus.PROGRESS || task.getStatus() == PreDownloadPkg.DownloadStatus.START) {
                task.setStatus(PreDownloadPkg.DownloadStatus.PAUSE);
            }
        }
        currentJob.setStatus(PreDownloadJobStatus.DOWNLOAD_PAUSE);
    }



    /**
     * Sets each package to full progress and its full file size before reporting it, and picks
     * NO_TASKS when the job has no packages.
     */
    private void completeJob() {
        for (Map.Entry<String, PreDownloadPkg> entry : currentJob.getFileTasks().entrySet()) {
            PreDownloadPkg task = entry.getValue();
            task.progress = 100;
            task.downloadedSize = task.getFileSize();
            task.progressTrace.append("_").append(task.progress);
            task.statusTrace.append("_").append("c");
            task.setStatus(PreDownloadPkg.DownloadStatus.COMPLETE);
            DownloadReporter.reportPkgStateSized("0", task, "", 0, "1", "", "", downloadedBytes);
        }
        currentJob.setEndReason(currentJob.hasPkgs() ? EndReason.DOWNLOAD_COMPLETE : EndReason.NO_TASKS);
        currentJob.setStatus(PreDownloadJobStatus.FOLLOW_END);
    }

    /**
     * 预下载进行中时定时轮询
     */
    private final Runnable pollRunner = new Runnable() {
        @Override
        public void run() {
            // Re-posts itself every 150 ms only while the controller is pre-downloading; the first
            // run that finds it idle ends the chain.
            if (DolphinController.getInstance().isPreDownloading()) {
                executor.postDelayed(pollRunner, 150);
            }
        }
    };

    private final Runnable fetchRunner = new Runnable() {
        @Override
        public void run() {
            LogUtil.d("TGPA-DolphinDownloader", "[mFetchRunner]");
            // With the service switched off the job ends at once as NO_ALLOW and no check is made.
            if (!PreDownloadService.isOpen()) {
                LogUtil.d("TGPA-DolphinDownloader", "[mFetchRunner]: BgPreDownload Service func is not open.");
                currentJob.setStatus(PreDownloadJobStatus.FOLLOW_END);
                currentJob.setEndReason(EndReason.NO_ALLOW);
                notifyJobStatus(PreDownloadJobStatus.FOLLOW_END, currentJob);

                return;
            }

            fetchRequested = true;
            currentJob.setStatus(PreDownloadJobStatus.INFO_FETCH_START);
            notifyJobStatus(PreDownloadJobStatus.INFO_FETCH_START, currentJob);

            DolphinController.getInstance().checkUpdate();
        }
    };

    private final Runnable startRunner = new Runnable() {
        @Override
        public void run() {
            LogUtil.d("TGPA-DolphinDownloader", "[mStartRunner]");
            if (!PreDownloadService.isOpen()) {
                LogUtil.d("TGPA-DolphinDownloader", "[mStartRunner]: BgPreDownload Service func is not open.");

                currentJob.setStatus(PreDownloadJobStatus.FOLLOW_END);
                currentJob.setEndReason(EndReason.NO_ALLOW);
                notifyJobStatus(PreDownloadJobStatus.FOLLOW_END, currentJob);

                return;
            }

            // Any running check is cancelled before startRequested is set, so the next
            // onGetNewVersion is treated as a start.
            DolphinController.getInstance().cancelUpdate();

            startRequested = true;
            // Only a fresh job moves to INFO_FETCH_START; a job already fetched keeps its status
            // until onGetNewVersion replaces it.
            if(currentJob.getStatus() == PreDownloadJobStatus.JOB_CREATE){
                currentJob.setStatus(PreDownloadJobStatus.INFO_FETCH_START);
                notifyJobStatus(PreDownloadJobStatus.INFO_FETCH_START, currentJob);
            }

            DolphinController.getInstance().checkUpdate();
        }
    };

    private final Runnable stopRunner = new Runnable() {
        @Override
        public void run() {
            LogUtil.d("TGPA-DolphinDownloader", "[mStopRunner]");

            DolphinController.getInstance().cancelUpdate();
            // pauseJob sets DOWNLOAD_PAUSE, so that is the status listeners receive.
            pauseJob();
            notifyJobStatus(currentJob.getStatus(), currentJob);
        }
    };


    public DolphinDownloader(){
        super(TaskScheduler.getInstance());
        if (AppDataUtil.isDebugMode()) {
            DolphinController.getInstance().setLogLevel(0);
        }
        // Registers the listener whose callbacks drive all job changes, before any runnable can
        // call checkUpdate.
        DolphinController.getInstance().setObserver(new DolphinListener());
    }

    @Override
    public void start() {

        executor.post(startRunner);
        startPoll();
    }

    @Override
    public long getDownloadedBytes() {
        return downloadedBytes;
    }

    @Override
    public void resume() {
        executor.post(startRunner);
        startPoll();
    }

    @Override
    public void fetchInfo() {
        executor.post(fetchRunner);
        startPoll();
    }

    @Override
    public void deletePreDownloadFiles(String[] filePaths) {
        // 目前策略不需要实现该方法。
    }

    @Override
    public void destroy() {
        // 目前策略不需要实现该方法。
    }

    @Override
    public DownloaderLibType getDownloaderType() {
        return DownloaderLibType.KOG;
    }

    @Override
    public boolean isPreDownloading() {
        return DolphinController.getInstance().isPreDownloading();
    }

    @Override
    public void onCreate(Service host, String token) {
        DolphinController.getInstance().init(host);
    }

    @Override
    public void onDestroy(Service host) {
        DolphinController.getInstance().release();
    }

    @Override
    public String queryTask(boolean fromLocal) {
        // fromLocal is ignored; the answer is always the in-memory job as JSON.
        return currentJob.toJsonString();
    }

    @Override
    public void stop() {
        executor.post(stopRunner);
    }
}
