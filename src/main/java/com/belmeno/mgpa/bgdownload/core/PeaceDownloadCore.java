/*
 * Runs a background pre-download through one shared DownloadEngine and turns the engine's
 * callbacks into job and package state, reports and listener notifications. The public controls
 * post runnables to the executor: fetchInfo, start and resume post tasks that check the service
 * and call engine.startLoad, and stop posts a task that stops the engine and pauses packages.
 * While the loading flag is true, a self-rescheduling poller calls engine.pollProgress every 500
 * ms. The engine answers through PeaceDownloadCallback: init builds the job, progress and return
 * events update packages, and success or error end the job. The callbacks and tasks share
 * currentJob, loading, fetchRequested and two per-file size maps, which give the bytes downloaded
 * in this session.
 */
package com.belmeno.mgpa.bgdownload.core;

import android.app.Service;

import com.belmeno.mgpa.bgdownload.EndReason;
import com.belmeno.mgpa.bgdownload.PreDownloadJobStatus;
import com.belmeno.mgpa.bgdownload.strategy.DownloaderLibType;
import com.belmeno.mgpa.bgdownload.strategy.glcoud.PreDownloadCallback;
import com.belmeno.mgpa.toolkit.util.LogUtil;
import com.belmeno.mgpa.toolkit.util.StringUtil;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PeaceDownloadCore extends BaseDownloadCore implements DownloadController
{
    /**
     * Set only by fetchTask just before startLoad and cleared by start and resume; when
     * onDownloadInit sees it true, the load is stopped once file info arrives, so a fetch only
     * gathers the file list.
     */
    boolean fetchRequested = false;

    /**
     * Static, so every instance shares one engine; each constructor replaces the engine's
     * callback, so the most recently built core receives all engine events.
     */
    static DownloadEngine engine = new DownloadEngine();

    @Override
    public void onCreate(Service service, String token)
    {
        engine.init(service, token);
    }

    @Override
    public void onDestroy(Service service)
    {
        // Because the engine is static, releasing it here affects every instance, not just this
        // one.
        engine.release();
    }

    private class PeaceDownloadCallback implements PreDownloadCallback
    {
        @Override
        public void onDownloadInit(String[] filenames, long[] fileSize, int errorCode)
        {
            LogUtil.debug("MGPA-AbsDownloadCore[onDownloadInit] filenames: %s fileSize: %s errorCode: %s", Arrays.toString(filenames), Arrays.toString(fileSize), errorCode);
            // After a start or resume the flag is false, so the download goes on past info; after
            // a fetch-only request the load and polling stop here.
            if (fetchRequested)
            {
                fetchRequested = false;
                loading=false;
                engine.stopLoad();
                cancelProgressPoll();
            }
            // initJob reuses any existing job and adds packages to it rather than building a fresh
            // one.
            currentJob = initJob(filenames, fileSize);
            notifyJobStatus(PreDownloadJobStatus.INFO_FETCH_END, currentJob);
        }

        @Override
        public void onDownloadSuccess()
        {
            LogUtil.debug("MGPA-AbsDownloadCore[onDownloadSuccess]");
            loading=false;
            engine.stopLoad();
            String errorMsg = "";
            // A finished load with no packages is ended as NO_TASKS rather than DOWNLOAD_COMPLETE,
            // and the total report carries the message "no task".
            if (!currentJob.hasPkgs())
            {
                currentJob.setEndReason(EndReason.NO_TASKS);
                errorMsg = "no task";
            }
            else
            {
                currentJob.setEndReason(EndReason.DOWNLOAD_COMPLETE);
            }
            // The size sent is the sum of per-file session deltas from startSizes and endSizes.
            DownloadReporter.reportPkgStateSized("0", null, "totalTAG", 0L, "1", "", errorMsg, totalDownloadSize());

            currentJob.setStatus(PreDownloadJobStatus.FOLLOW_END);
            notifyJobStatus(PreDownloadJobStatus.FOLLOW_END, currentJob);
            cancelProgressPoll();
        }

        @Override
        public void onDownloadReturn(String filename, int errorCode)
        {
            LogUtil.debug("MGPA-AbsDownloadCore[onDownloadReturn]: fileName: %s, errorCode: %d",filename,errorCode);
            if (errorCode == 0)
            {
                // An error code of 0 means the file finished; any other value marks it failed with
                // that code.
                markFileComplete(filename);
            }
            else
            {
                markFileFailed(filename, errorCode);
            }
        }

        @Override
        public void onDownloadProgress(String filename, long nowSize, long totalSize)
        {
            LogUtil.debug("MGPA-AbsDownloadCore[onDownloadProgress]: fileName: %s, nowSize: %d, totalSize: %d", filename,nowSize,totalSize);
            recordFileSize(filename, nowSize);
            // updateJobStatus returning true means the job status changed on this event; only then is
            // a job notification sent, so plain progress events do not notify listeners.
            if (currentJob.updateJobStatus(PreDownloadPkg.DownloadStatus.PROGRESS))
            {
                // When the status change leads to DOWNLOAD_START the package gets an "s" trace and
                // START status; any other changed status is handled as ordinary progress.
                if (currentJob.getStatus() == PreDownloadJobStatus.DOWNLOAD_START)
                {
                    reportDownloadStart(filename, nowSize, totalSize);
                }
                else
                {
                    reportDownloadProgress(filename, nowSize, totalSize);
                }
                notifyJobStatus(currentJob.getStatus(), currentJob);
            }
            else
            {
                // Unchanged job status still updates the package's progress and size, just without
                // a notification.
                reportDownloadProgress(filename, nowSize, totalSize);
            }
        }

        @Override
        public void onDownloadError(int errorCode)
        {
            LogUtil.debug("MGPA-AbsDownloadCore[onDownloadError]: errorCode: %d", errorCode);
            // Clearing loading first makes the poller stop rescheduling itself on its next run.
            loading=false;
            engine.stopLoad();
            String errorMsg = "";
            // engine error code meaning there is nothing to download
            if (errorCode == 70254641)
            {
                currentJob.setStatus(PreDownloadJobStatus.FOLLOW_END);
                currentJob.setEndReason(EndReason.NO_TASKS);
                errorMsg = "no task";
                DownloadReporter.reportPkgStateSized("0", null, "totalTAG", 0L, "1", errorCode+"", errorMsg, 0L);
            }
            else{
                // Other codes are reported with result "0" and the raw code, and the job ends as
                // DOWNLOAD_ERROR.
                DownloadReporter.reportPkgStateSized("0", null, "totalTAG", 0L, "0", errorCode+"", "", 0L);

                currentJob.setStatus(PreDownloadJobStatus.FOLLOW_END);
                currentJob.setEndReason(EndReason.DOWNLOAD_ERROR);
            }
            notifyJobStatus(PreDownloadJobStatus.FOLLOW_END, currentJob);
            cancelProgressPoll();
        }
    }

    /**
     * startSizes keeps the first size seen for each file and endSizes the latest, so their
     * difference is what this session downloaded.
     */
    ConcurrentHashMap<String, Long> startSizes = new ConcurrentHashMap<>();
    ConcurrentHashMap<String, Long> endSizes = new ConcurrentHashMap<>();

    private void markFileComplete(String filename)
    {
        PreDownloadPkg pkg = currentJob.getPkgByFileName(filename);
        if (pkg == null)
        {
            return;
        }
        // Completion sets the end size to the full file size, so bytes after the last progress
        // event count too: first seen at 300, file size 1000, gives a gap of 700.
        endSizes.put(filename, pkg.getFileSize());
        long gap = calculateDownloadSize(pkg);
        pkg.progress = 100;
        pkg.downloadedSize = pkg.getFileSize();
        // The traces are underscore-joined histories: progress values, and status letters s
        // (start), d (progress), c (complete) and f (failed).
        pkg.progressTrace.append("_").append(pkg.progress);
        pkg.statusTrace.append("_").append("c");
        pkg.setStatus(PreDownloadPkg.DownloadStatus.COMPLETE);
        DownloadReporter.reportPkgStateSized("0", pkg, "", 0L, "1","","",gap);
    }

    private void markFileFailed(String filename, int errorCode)
    {
        PreDownloadPkg pkg = currentJob.getPkgByFileName(filename);
        if (pkg == null)
        {
            return;
        }
        pkg.setStatus(PreDownloadPkg.DownloadStatus.FAILED);
        // A failed package keeps and records its last progress value.
        pkg.progressTrace.append("_").append(pkg.progress);
        pkg.statusTrace.append("_").append("f");
        DownloadReporter.reportPkgStateSized("0", pkg, "", 0L, "0",String.valueOf(errorCode),"",0L);
    }

    private void recordFileSize(String filename, long nowSize)
    {
        if (StringUtil.isEmpty(filename))
        {
            return;
        }
        // putIfAbsent keeps the first size seen, while put below overwrites with the newest.
        startSizes.putIfAbsent(filename, nowSize);
        endSizes.put(filename, nowSize);
    }

    private void reportDownloadStart(String filename, long nowSize, long totalSize)
    {
        int progress = 0;
        if (totalSize > 0)
        {
            // Float division then truncation to int: 250 of 1000 gives 25; a totalSize of 0 or
            // less leaves 0 and avoids dividing by zero.
            progress = (int) ((float) nowSize / totalSize * 100);
        }
        if (currentJob.getStatus() == PreDownloadJobStatus.DOWNLOAD_START)
        {
            PreDownloadPkg pkg = currentJob.getPkgByFileName(filename);
            if (pkg != null)
            {
                pkg.progressTrace.append("_").append(progress);
                pkg.statusTrace.append("_").append("s");
                pkg.downloadedSize = nowSize;
                pkg.setStatus(PreDownloadPkg.DownloadStatus.START);
                DownloadReporter.reportPkgStateSized("0", pkg, "", 0L, "1", "","",0L);
            }
        }
    }

    private void reportDownloadProgress(String filename, long nowSize, long totalSize)
    {
        int progress = 0;
        if (totalSize > 0)
        {
            progress = (int) ((float) nowSize / totalSize * 100);
        }
        PreDownloadPkg pkg = currentJob.getPkgByFileName(filename);
        if (pkg == null)
        {
            return;
        }
        // Progress, size and status are updated on every event; only the trace is throttled below.
        pkg.progress = progress;
        pkg.downloadedSize = nowSize;
        pkg.setStatus(PreDownloadPkg.DownloadStatus.PROGRESS);
        // A trace entry is added only after a rise of at least 10 points: with the last trace at
        // 20, a value of 27 is skipped and 31 is recorded and becomes the new baseline.
        if (pkg.progress - pkg.lastTraceProgress < 10)
        {
            return;
        }
        pkg.lastTraceProgress = pkg.progress;
        pkg.progressTrace.append("_").append(pkg.progress);
        pkg.statusTrace.append("_").append("d");
    }

    private long calculateDownloadSize(PreDownloadPkg pkg)
    {
        if (pkg == null)
        {
            LogUtil.d("MGPA-AbsDownloadCore","[calculateFileDownloadSize]: pkg is null");
            return 0L;
        }
        Long startSize = startSizes.get(pkg.getFileName());
        Long endSize = endSizes.get(pkg.getFileName());
        // A file with no entry in either map contributes 0; for example, one that completes
        // without any progress event has an end size but no start size.
        if (startSize == null || endSize == null)
        {
            return 0L;
        }
        return endSize - startSize;
    }

    private long totalDownloadSize()
    {
        // Any exception while summing, including a null currentJob, is printed and the total falls
        // back to 0.
        try
        {
            long count = 0L;
            for (Map.Entry<String, PreDownloadPkg> set : currentJob.getFileTasks().entrySet())
            {
                count += calculateDownloadSize(set.getValue());
            }
            return count;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return 0L;
    }

    private PreDownloadJob initJob(String[] urls, long[] fileSizes)
    {
        if (currentJob == null)
        {
            currentJob = new PreDownloadJob();
        }
        currentJob.setAllowDownload(true);
        currentJob.setErrorCode(0);
        // Mismatched arrays are cut to the shorter one: 3 names with 2 sizes give 2 packages.
        int maxSize = Math.min(urls.length, fileSizes.length);
        for (int i = 0; i < maxSize; i++)
        {
            PreDownloadPkg pkg = new PreDownloadPkg(urls[i], "", urls[i],
                    fileSizes[i], "", false);
            currentJob.addPkg(pkg);
        }
        currentJob.setStatus(PreDownloadJobStatus.INFO_FETCH_END);
        currentJob.setEndReason(EndReason.NONE);
        return currentJob;
    }

    /**
     * Volatile so writes from the posted tasks and callbacks are seen when the poller checks it.
     */
    private volatile boolean loading = false;

    private final Runnable progressPoller = new Runnable()
    {
        @Override
        public void run()
        {
            // If loading is false when the poller runs, it exits without rescheduling, so
            // fetchInfo and start depend on their task having set loading before the poller is
            // first run.
            if (!loading)
            {
                return;
            }
            engine.pollProgress();
            executor.postDelayed(this, 500);

        }
    };

    private void startProgressPoll()
    {
        executor.post(progressPoller);
    }

    private void cancelProgressPoll()
    {
        // Removes pending poller posts; a run already in progress may still reschedule unless
        // loading is false.
        executor.remove(progressPoller);
    }

    private void pauseDownloads()
    {
        for (Map.Entry<String, PreDownloadPkg> entry : currentJob.getFileTasks().entrySet())
        {
            PreDownloadPkg pkg = entry.getValue();
            // Only started or in-progress packages become PAUSE; completed, failed and other
            // packages keep their status.
            if (pkg.getStatus() == PreDownloadPkg.DownloadStatus.PROGRESS || pkg.getStatus() == PreDownloadPkg.DownloadStatus.START)
            {
                pkg.setStatus(PreDownloadPkg.DownloadStatus.PAUSE);
            }
        }
        currentJob.setStatus(PreDownloadJobStatus.DOWNLOAD_PAUSE);
    }

    public PeaceDownloadCore()
    {
        super(TaskScheduler.getInstance());

        // Replaces the shared engine's callback, so engine events now come to this instance.
        engine.setCallback(new PeaceDownloadCallback());
    }

    @Override public String queryTask(boolean single)
    {
        // The single argument is ignored; the whole current job is serialised.
        return currentJob.toJsonString();
    }

    Runnable fetchTask = new Runnable()
    {
        @Override
        public void run()
        {
            LogUtil.d("MGPA-AbsDownloadCore", "[mFetchRunner]");
            // With the service closed, the job ends as NO_ALLOW and the engine is never started.
            if (!PreDownloadService.isOpen())
            {
                LogUtil.d("MGPA-AbsDownloadCore", "[mFetchRunner]: BgPreDownload Service func is not open.");
                currentJob.setStatus(PreDownloadJobStatus.FOLLOW_END);
                currentJob.setEndReason(EndReason.NO_ALLOW);
                notifyJobStatus(PreDownloadJobStatus.FOLLOW_END, currentJob);
                return;
            }

            currentJob.setStatus(PreDownloadJobStatus.INFO_FETCH_START);
            notifyJobStatus(PreDownloadJobStatus.INFO_FETCH_START, currentJob);

            // While already loading, the fetch-start notice is still sent but no second startLoad
            // is made, and fetchRequested is left unchanged.
            if (loading)
            {
                return;
            }
            // Set before startLoad so that onDownloadInit, which may follow, knows the load was
            // only a fetch.
            fetchRequested = true;
            loading = engine.startLoad();
            if (loading)
            {
                return;
            }

            // A false result from startLoad ends the job as DOWNLOAD_ERROR and cancels polling.
            LogUtil.e("MGPA-AbsDownloadCore", "[mFetchRunner]: starLoad fail.");
            engine.stopLoad();
            cancelProgressPoll();
            currentJob.setEndReason(EndReason.DOWNLOAD_ERROR);
            currentJob.setStatus(PreDownloadJobStatus.FOLLOW_END);
            notifyJobStatus(PreDownloadJobStatus.FOLLOW_END, currentJob);
        }
    };

    Runnable startTask = new Runnable()
    {
        @Override
        public void run()
        {
            LogUtil.d("MGPA-AbsDownloadCore", "[mStartRunner]");

            if (!PreDownloadService.isOpen())
            {
                LogUtil.d("MGPA-AbsDownloadCore", "[mStartRunner]: BgPreDownload Service func is not open.");
                currentJob.setStatus(PreDownloadJobStatus.FOLLOW_END);
                currentJob.setEndReason(EndReason.NO_ALLOW);
                notifyJobStatus(PreDownloadJobStatus.FOLLOW_END, currentJob);
                return;
            }

            // Only a newly created job announces INFO_FETCH_START; a resumed, paused job keeps its
            // status until progress events change it.
            if (currentJob.getStatus() == PreDownloadJobStatus.JOB_CREATE)
            {
                currentJob.setStatus(PreDownloadJobStatus.INFO_FETCH_START);
                notifyJobStatus(PreDownloadJobStatus.INFO_FETCH_START, currentJob);
            }

            if (loading)
            {
                return;
            }

            loading = engine.startLoad();
            if (loading)
            {
                return;
            }

            LogUtil.e("MGPA-AbsDownloadCore", "[mStartRunner]: starLoad fail.");
            engine.stopLoad();
            cancelProgressPoll();
            currentJob.setEndReason(EndReason.DOWNLOAD_ERROR);
            currentJob.setStatus(PreDownloadJobStatus.FOLLOW_END);
            notifyJobStatus(PreDownloadJobStatus.FOLLOW_END, currentJob);
        }
    };

    Runnable stopTask = new Runnable()
    {
        @Override
        public void run()
        {
            LogUtil.d("MGPA-AbsDownloadCore", "[mStopRunner]");

            loading = false;
            engine.stopLoad();
            pauseDownloads();
            // pauseDownloads has set the job to DOWNLOAD_PAUSE, so listeners get that status here.
            notifyJobStatus(currentJob.getStatus(), currentJob);
        }
    };

    @Override public DownloaderLibType getDownloaderType()
    {
        return DownloaderLibType.GCLOUD;
    }

    @Override public void destroy()
    {

    }

    @Override public void deletePreDownloadFiles(String[] originalConfs)
    {

    }

    @Override public void stop()
    {
        executor.post(stopTask);
        // Cancelling polling here, alongside loading being cleared in stopTask, stops the 500 ms
        // loop.
        cancelProgressPoll();
    }

    @Override public boolean isPreDownloading()
    {
        // Reports the engine's own state rather than this class's loading flag.
        return engine.isLoaded();
    }

    @Override public void fetchInfo()
    {
        executor.post(fetchTask);
        startProgressPoll();
    }

    @Override public long getTotalSize()
    {
        return totalDownloadSize();
    }

    @Override public void start()
    {
        // Clearing fetchRequested lets onDownloadInit continue into the download; resume does
        // exactly the same as start.
        fetchRequested = false;
        executor.post(startTask);
        startProgressPoll();
    }

    @Override public void resume()
    {
        fetchRequested = false;
        executor.post(startTask);
        startProgressPoll();
    }
}
