/*
 * Runs a background pre-download job on a shared engine. Controller calls post runnables to the
 * scheduler's executor, and those runnables load or unload the engine. Meanwhile a self-reposting
 * poll task calls engine.poll every 500 ms, and the engine reports back through the inner
 * callback. The callback turns each report into job and package status changes, trace strings and
 * reports, and passes the job status to notifyJobStatus. Two maps keep the first and latest size
 * seen for each file, so bytes downloaded per file and per job can be worked out from them.
 */
package com.belmeno.mgpa.bgdownload.core;

import android.app.Service;

import com.belmeno.mgpa.bgdownload.EndReason;
import com.belmeno.mgpa.bgdownload.PreDownloadJobStatus;
import com.belmeno.mgpa.bgdownload.strategy.DownloaderLibType;
import com.belmeno.mgpa.bgdownload.strategy.peace.PreDownloadCallback;
import com.belmeno.mgpa.toolkit.util.LogUtil;
import com.belmeno.mgpa.toolkit.util.StringUtil;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AbsDownloadCore extends BaseDownloadCore implements DownloadController {
    /**
     * The engine is static, so every instance shares it, and each constructor replaces its
     * callback. Engine events therefore reach the core constructed last.
     */
    static DownloadEngine2 engine = new DownloadEngine2();
    private final static String TAG = "MGPA-AbsDownloadCore";
    /**
     * Set by fetchRunner before loading. When the init callback sees it set, the engine is
     * unloaded and polling stops, so a fetch-only run ends once file info arrives. Start and
     * resume clear it so the engine stays loaded for downloading.
     */
    boolean fetching = false;
    /**
     * The start map keeps the first nowSize seen for each file, and the end map keeps the latest
     * one. Their difference is the bytes fetched in this session rather than the whole file size.
     */
    ConcurrentHashMap<String, Long> startSizes = new ConcurrentHashMap<>();
    ConcurrentHashMap<String, Long> endSizes = new ConcurrentHashMap<>();

    /**
     * Every unload path clears this flag, so the next start or fetch runner loads the engine again
     * instead of assuming it is still loaded.
     */
    private volatile boolean loaded = false;

    private volatile boolean polling = false;

    /**
     * Polls once, then reposts itself after 500 ms while polling is true. stopPolling both clears
     * the flag and removes any pending post, so the loop ends whether the task is queued or
     * running.
     */
    private final Runnable pollRunner = new Runnable() {
        @Override
        public void run() {
            engine.poll();
            if (polling) {
                executor.postDelayed(this, 500L);
            }
        }
    };

    public AbsDownloadCore() {
        super(TaskScheduler.getInstance());
        engine.setCallback(new DownloadCallback());
    }

    /**
     * For example, a first reported size of 200 and a last of 1000 give 800. A file with no
     * recorded sizes, such as one that never reported progress, counts as 0.
     */
    private long calculateFileDownloadSize(PreDownloadPkg pkg) {
        if (pkg == null) {
            LogUtil.d(TAG, "[calculateFileDownloadSize]: pkg is null");
            return 0;
        }
        Long start = startSizes.get(pkg.getFileName());
        Long end = endSizes.get(pkg.getFileName());
        return (start == null || end == null) ? 0 : end - start;
    }

    /**
     * Maps the engine's callbacks onto the current job. Each ending callback (error or success)
     * unloads the engine, ends the job as FOLLOW_END, reports the result and stops polling.
     */
    private class DownloadCallback implements PreDownloadCallback {
        @Override
        public void onDownloadError(int errorCode) {
            LogUtil.debug(TAG + "[onDownloadError]: errorCode: %d", errorCode);
            loaded = false;
            engine.unload();
            // The code treats this error code as "no task". It reports it with success flag "1"
            // and reason "no task", not as a failure with flag "0".
            if (errorCode == 70254641) {//No Task
                currentJob.setStatus(PreDownloadJobStatus.FOLLOW_END);
                currentJob.setEndReason(EndReason.NO_TASKS);
                DownloadReporter.reportPkgStateSized("0", null, "totalTAG", 0, "1", String.valueOf(errorCode), "no task", 0);
            } else {
                DownloadReporter.reportPkgStateSized("0", null, "totalTAG", 0, "0", String.valueOf(errorCode), "", 0);
                currentJob.setStatus(PreDownloadJobStatus.FOLLOW_END);
                currentJob.setEndReason(EndReason.DOWNLOAD_ERROR);
            }
            notifyJobStatus(PreDownloadJobStatus.FOLLOW_END, currentJob);
            stopPolling();
        }

        @Override
        public void onDownloadInit(String[] filenames, long[] filesize, int errorCode) {
            LogUtil.debug(TAG + "[onDownloadInit] filenames: %s fileSize: %s errorCode: %s", Arrays.toString(filenames), Arrays.toString(filesize), errorCode);
            // After a fetch-only load, the engine is not kept running once the file list has
            // arrived.
            if (fetching) {//Stop Info
                fetching = false;
                loaded = false;
                engine.unload();
                stopPolling();
            }
            // createJob reuses any existing job, so these packages are added to it rather than to
            // a fresh one.
            currentJob = createJob(filenames, filesize);
            notifyJobStatus(PreDownloadJobStatus.INFO_FETCH_END, currentJob);
        }

        @Override
        public void onDownloadProgress(String fileName, long nowSize, long totalSize) {
            LogUtil.debug(TAG + "[onDownloadProgress]: fileName: %s, nowSize: %d, totalSize: %d", fileName, nowSize, totalSize);

            // Recorded before any status check, so sizes count even for files the job does not
            // know.
            recordFileSize(fileName, nowSize);

            // When updateJobStatus returns true, the job status is sent out again. While that
            // status is DOWNLOAD_START, this event is handled as the file's start; otherwise it is
            // handled as ordinary progress.
            if (currentJob.updateJobStatus(PreDownloadPkg.DownloadStatus.PROGRESS)) {
                if (currentJob.getStatus() == PreDownloadJobStatus.DOWNLOAD_START) {
                    onFileDownloadStart(fileName, nowSize, totalSize);
                } else {
                    onFileProgress(fileName, nowSize, totalSize);
                }
                notifyJobStatus(currentJob.getStatus(), currentJob);
            } else {
                onFileProgress(fileName, nowSize, totalSize);
            }
        }

        @Override
        public void onDownloadReturn(String fileName, int errorCode) {
            LogUtil.debug(TAG + "[onDownloadReturn]: fileName: %s, errorCode: %d", fileName, errorCode);
            // Zero means the file finished; any other code marks it failed and is reported as the
            // error code.
            if (errorCode == 0) {
                onFileComplete(fileName);
            } else {
                onFileFailed(fileName, errorCode);
            }
        }

        @Override
        public void onDownloadSuccess() {
            LogUtil.debug(TAG + "[onDownloadSuccess]");
            loaded = false;
            engine.unload();
            String otherReason = "";
            // A success with no packages in the job is recorded as NO_TASKS rather than
            // DOWNLOAD_COMPLETE.
            if (!currentJob.hasPkgs()) {
                currentJob.setEndReason(EndReason.NO_TASKS);
                otherReason = "no task";
            } else {
                currentJob.setEndReason(EndReason.DOWNLOAD_COMPLETE);
            }
            // The last argument is the sum of per-file downloaded bytes from calculateTotalSize.
            DownloadReporter.reportPkgStateSized("0", null, "totalTAG", 0, "1", "", otherReason, calculateTotalSize());
            currentJob.setStatus(PreDownloadJobStatus.FOLLOW_END);
            notifyJobStatus(PreDownloadJobStatus.FOLLOW_END, currentJob);
            stopPolling();
        }
    }

    /**
     * Pairs names with sizes by index up to the shorter array, so extra entries in either array
     * are dropped. Each package uses the file name for both of its name arguments.
     */
    private PreDownloadJob createJob(String[] filenames, long[] filesize) {
        PreDownloadJob job = currentJob != null ? currentJob : new PreDownloadJob();
        currentJob = job;
        job.setAllowDownload(true);
        job.setErrorCode(0);
        for (int i = 0, n = Math.min(filenames.length, filesize.length); i < n; ++i) {
            PreDownloadPkg pkg = new PreDownloadPkg(filenames[i], "", filenames[i], filesize[i], "", false);
            job.addPkg(pkg);
        }
        job.setStatus(PreDownloadJobStatus.INFO_FETCH_END);
        job.setEndReason(EndReason.NONE);
        return currentJob;
    }

    private void onFileComplete(String fileName) {
        PreDownloadPkg pkg = currentJob.getPkgByFileName(fileName);
        if (pkg == null) {
            return;
        }
        // Sets the end size to the full file size, so a file that started at 200 of 1000 counts
        // 800 bytes even if its last progress report stopped short.
        endSizes.put(fileName, pkg.getFileSize());

        long fileDownloadSize = calculateFileDownloadSize(pkg);

        // Trace strings grow as "_value" entries; the status trace uses c, f, s and d for
        // complete, failed, start and download progress.
        pkg.progress = 100;
        pkg.downloadedSize = pkg.getFileSize();
        pkg.progressTrace.append("_").append(pkg.progress);
        pkg.statusTrace.append("_").append("c");
        pkg.setStatus(PreDownloadPkg.DownloadStatus.COMPLETE);

        DownloadReporter.reportPkgStateSized("0", pkg, "", 0, "1", "", "", fileDownloadSize);
    }

    private void onFileFailed(String fileName, int errorCode) {
        PreDownloadPkg pkg = currentJob.getPkgByFileName(fileName);
        // A failed file keeps its last progress value in the trace.
        if (pkg == null) return;
        pkg.setStatus(PreDownloadPkg.DownloadStatus.FAILED);
        pkg.progressTrace.append("_").append(pkg.progress);
        pkg.statusTrace.append("_").append("f");
        DownloadReporter.reportPkgStateSized("0", pkg, "", 0, "0", String.valueOf(errorCode), "", 0);
    }

    private void recordFileSize(String fileName, long nowSize) {
        // Empty names are not recorded, so they never count toward sizes.
        if (StringUtil.isEmpty(fileName)) {
            return;
        }
        startSizes.putIfAbsent(fileName, nowSize);
        endSizes.put(fileName, nowSize);
    }

    private void onFileDownloadStart(String fileName, long nowSize, long totalSize) {
        // Float division then truncation: 250 of 1000 gives 25, and 999 of 1000 gives 99. A total
        // of zero or less gives 0 instead of dividing.
        int progress = totalSize > 0 ? (int) ((nowSize / (float) totalSize) * 100) : 0;
        // Only acts while the job is in DOWNLOAD_START, so a call in any other job state does
        // nothing.
        if (currentJob.getStatus() == PreDownloadJobStatus.DOWNLOAD_START) {
            PreDownloadPkg pkg = currentJob.getPkgByFileName(fileName);
            if (pkg != null) {
                pkg.progressTrace.append("_").append(progress);
                pkg.statusTrace.append("_").append("s");
                pkg.downloadedSize = nowSize;
                pkg.setStatus(PreDownloadPkg.DownloadStatus.START);

                DownloadReporter.reportPkgStateSized("0", pkg, "", 0, "1", "", "", 0);
            }
        }
    }

    private void onFileProgress(String fileName, long nowSize, long totalSize) {
        int progress = totalSize > 0 ? (int) ((nowSize / (float) totalSize) * 100) : 0;
        PreDownloadPkg pkg = currentJob.getPkgByFileName(fileName);
        if (pkg != null) {
            pkg.progress = progress;
            pkg.downloadedSize = nowSize;
            pkg.setStatus(PreDownloadPkg.DownloadStatus.PROGRESS);
            // Adds a trace entry only after a gain of at least 10 points. With the last traced
            // value at 20, progress 29 adds nothing and 30 adds "_30".
            if (pkg.progress - pkg.lastTraceProgress >= 10) {
                pkg.lastTraceProgress = pkg.progress;
                pkg.progressTrace.append("_").append(pkg.progress);
                pkg.statusTrace.append("_").append("d");
            }
        }
    }

    private long calculateTotalSize() {
        long totalDownloadedSize = 0;
        // Any exception while walking the packages makes the total 0 rather than a partial sum.
        try {
            for (Map.Entry<String, PreDownloadPkg> entry : currentJob.getFileTasks().entrySet()) {
                PreDownloadPkg pkg = entry.getValue();
                totalDownloadedSize += calculateFileDownloadSize(pkg);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
        return totalDownloadedSize;
    }

    private void startPolling() {
        polling = true;
        executor.post(pollRunner);
    }

    private void stopPolling() {
        // Removing the posted task drops a pending repost, so no further poll runs after this call
        // unless polling starts again.
        polling = false;
        executor.remove(pollRunner);
    }


    private void pauseAll() {
        // Only started or in-progress packages become PAUSE; completed and failed ones keep their
        // status.
        for (Map.Entry<String, PreDownloadPkg> entry : currentJob.getFileTasks().entrySet()) {
            PreDownloadPkg pkg = entry.getValue();
            if (pkg.getStatus() == PreDownloadPkg.DownloadStatus.PROGRESS || pkg.getStatus() == PreDownloadPkg.DownloadStatus.START) {
                pkg.setStatus(PreDownloadPkg.DownloadStatus.PAUSE);
            }
        }
        currentJob.setStatus(PreDownloadJobStatus.DOWNLOAD_PAUSE);
    }

    Runnable fetchRunner = new Runnable() {
        @Override
        public void run() {
            LogUtil.d(TAG, "[mFetchRunner]");
            // When the service function is closed, the job ends as NO_ALLOW without touching the
            // engine.
            if (!PreDownloadService.isOpen()) {
                LogUtil.d(TAG, "[mFetchRunner]: BgPreDownload Service func is not open.");
                currentJob.setStatus(PreDownloadJobStatus.FOLLOW_END);
                currentJob.setEndReason(EndReason.NO_ALLOW);
                notifyJobStatus(PreDownloadJobStatus.FOLLOW_END, currentJob);
                return;
            }
            currentJob.setStatus(PreDownloadJobStatus.INFO_FETCH_START);
            notifyJobStatus(PreDownloadJobStatus.INFO_FETCH_START, currentJob);
            // Loads only when not already loaded; a failed load ends the job as DOWNLOAD_ERROR.
            if (!loaded) {
                fetching = true;
                loaded = engine.load();
                if (!loaded) {
                    LogUtil.e(TAG, "[mFetchRunner]: starLoad fail.");
                    currentJob.setEndReason(EndReason.DOWNLOAD_ERROR);
                    currentJob.setStatus(PreDownloadJobStatus.FOLLOW_END);
                    notifyJobStatus(PreDownloadJobStatus.FOLLOW_END, currentJob);
                }
            }
        }
    };

    Runnable startRunner = new Runnable() {
        @Override
        public void run() {
            LogUtil.d(TAG, "[mStartRunner]");
            if (!PreDownloadService.isOpen()) {
                LogUtil.d(TAG, "[mStartRunner]: BgPreDownload Service func is not open.");
                currentJob.setStatus(PreDownloadJobStatus.FOLLOW_END);
                currentJob.setEndReason(EndReason.NO_ALLOW);
                notifyJobStatus(PreDownloadJobStatus.FOLLOW_END, currentJob);
                return;
            }
            // Only a newly created job moves to INFO_FETCH_START, so a resume from a later state
            // keeps its current status.
            if (currentJob.getStatus() == PreDownloadJobStatus.JOB_CREATE) {
                currentJob.setStatus(PreDownloadJobStatus.INFO_FETCH_START);
                notifyJobStatus(PreDownloadJobStatus.INFO_FETCH_START, currentJob);
            }
            if (!loaded) {
                loaded = engine.load();
                if (!loaded) {
                    LogUtil.e(TAG, "[mStartRunner]: starLoad fail.");
                    currentJob.setEndReason(EndReason.DOWNLOAD_ERROR);
                    currentJob.setStatus(PreDownloadJobStatus.FOLLOW_END);
                    notifyJobStatus(PreDownloadJobStatus.FOLLOW_END, currentJob);
                }
            }
        }
    };

    Runnable stopRunner = new Runnable() {
        @Override
        public void run() {
            LogUtil.d(TAG, "[mStopRunner]");
            loaded = false;
            engine.unload();
            // The engine is unloaded before packages are paused, and the job's resulting
            // DOWNLOAD_PAUSE status is then sent out.
            pauseAll();
            notifyJobStatus(currentJob.getStatus(), currentJob);
        }
    };

    @Override
    public void fetchInfo() {
        executor.post(fetchRunner);
        // Polling starts at once on the caller's thread, while the load runs later on the
        // executor.
        startPolling();
    }

    @Override
    public void start() {
        fetching = false;
        executor.post(startRunner);
        startPolling();
    }

    @Override
    public void stop() {
        executor.post(stopRunner);
        // Polling stops at once, before the queued unload and pause run on the executor.
        stopPolling();
    }

    @Override
    public void resume() {
        fetching = false;
        executor.post(startRunner);
        startPolling();
    }

    @Override
    public void deletePreDownloadFiles(String[] urls) {
    }


    @Override
    public long getTotalSize() {
        return calculateTotalSize();
    }

    @Override
    public boolean isPreDownloading() {
        // Asks the engine itself rather than the loaded flag, which the runners set only after
        // their executor tasks run.
        return engine.isLoaded();
    }


    @Override
    public void onCreate(Service service, String preStr) {
        // The service is handed to the engine here and detached again in onDestroy.
        engine.attach(service);
    }

    @Override
    public String queryTask(boolean isNeedChecksum) {
        // The checksum flag is not used; the current job is returned as JSON.
        return currentJob.toJsonString();
    }

    @Override
    public void onDestroy(Service service) {
        engine.detach();
    }

    @Override
    public void destroy() {
    }

    @Override
    public DownloaderLibType getDownloaderType() {
        // Identifies this core as the PEACE downloader type.
        return DownloaderLibType.PEACE;
    }
}
