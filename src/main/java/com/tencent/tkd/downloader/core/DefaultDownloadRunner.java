package com.tencent.tkd.downloader.core;

import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;

import com.tencent.tkd.downloader.DetectResult;
import com.tencent.tkd.downloader.DownloadErrorCode;
import com.tencent.tkd.downloader.DownloadErrorDetail;
import com.tencent.tkd.downloader.DownloadStatus;
import com.tencent.tkd.downloader.PauseReason;
import com.tencent.tkd.downloader.config.DownloadEnv;
import com.tencent.tkd.downloader.db.DownloadDao;
import com.tencent.tkd.downloader.network.IDownloadConnection;
import com.tencent.tkd.downloader.range.ByteRange;
import com.tencent.tkd.downloader.utils.DownloadLog;
import com.tencent.tkd.downloader.utils.DownloadUtils;
import com.tencent.tkd.downloader.writer.ChannelFileWriter;
import com.tencent.tkd.downloader.writer.DownloadWriter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Download engine of one task. A task without a detected, resumable set of saved slices starts
 * with a detect worker: its first response gives the size, the resume support and the file name,
 * the file is split into slices (saved so a later run can resume), and one worker per further
 * slice is started. A task with saved slices starts one Range worker per slice. All workers write
 * into the task's temporary file, which is renamed to the file name when every worker is done.
 *
 * <p>Each worker reports its result through WorkerCallback from inside its run; the runner acts
 * when a worker's run returns, so a worker that returns without a result still ends.</p>
 */
final class DefaultDownloadRunner implements IDownloadRunner, Worker.SliceProvider,
        Worker.ProgressListener, Worker.WorkerCallback {
    private static final String TAG = "TKD_DOWN::DownRunner";

    private final DownloadTask task;
    private final List<ByteRange> savedSlices;
    private final DownloadEnv env;
    private final DownloadDao dao;

    private final List<Worker> workers = new ArrayList<>();
    private final Map<Integer, StatusSnapshot> results = new HashMap<>();
    private DownloadErrorDetail workerError;
    private DownloadWriter writer;
    private Callback callback;
    private PauseReason pauseReason;
    private boolean ended;

    private long downloadedSize;
    private long startSize;
    private long startTime;
    private int lastProgress = -1;
    private long lastProgressTime;

    DefaultDownloadRunner(DownloadTask task, List<ByteRange> slices, DownloadEnv env, DownloadDao dao) {
        this.task = task;
        this.savedSlices = slices;
        this.env = env;
        this.dao = dao;
    }

    @Override
    public synchronized void start() {
        DownloadLog.debug(TAG, "start() TASK_ID=[" + task.getTaskId() + "], slices=[" + savedSlices + "]");
        task.setPauseReason(PauseReason.NONE);
        task.setErrorDetail(null);
        notifyStatus(DownloadStatus.START);

        File folder = new File(task.getFolderPath());
        folder.mkdirs();
        File tempFile = new File(folder, task.getTempFileName());
        // Saved slices are only worth resuming when the server said it honours Range requests and
        // the bytes already written are still there.
        boolean resume = task.getDetectResult() == DetectResult.SUPPORT_RESUME
                && savedSlices != null && !savedSlices.isEmpty() && tempFile.exists();
        if (!resume) {
            dao.deleteSlices(task.getTaskId());
            tempFile.delete();
        }
        writer = new ChannelFileWriter(task.getTaskId());
        try {
            writer.setTempFile(tempFile);
        } catch (DownloadErrorException e) {
            fail(new DownloadErrorDetail(e.code, e.getMessage()));
            return;
        }

        String url = TextUtils.isEmpty(task.getRealUrl()) ? task.getUrl() : task.getRealUrl();
        startTime = SystemClock.elapsedRealtime();
        if (resume) {
            long remaining = 0;
            for (ByteRange slice : savedSlices) {
                remaining += slice.getLength();
            }
            downloadedSize = Math.max(0, task.getRemoteFileSize() - remaining);
            startSize = downloadedSize;
            long limit = env.getLimitedSpeed() / savedSlices.size();
            for (ByteRange slice : savedSlices) {
                launch(new DownloadWorker(url, task, env, writer, slice, false, limit));
            }
        } else {
            downloadedSize = 0;
            startSize = 0;
            task.setDownloadedSize(0);
            launch(new DownloadWorker(url, task, env, writer, null, true, env.getLimitedSpeed()));
        }
    }

    private void launch(final Worker worker) {
        worker.setSliceProvider(this);
        worker.setProgressListener(this);
        worker.setCallback(this);
        workers.add(worker);
        env.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                worker.run();
                onWorkerExit(worker);
            }
        });
    }

    @Override
    public synchronized void pause(PauseReason reason) {
        DownloadLog.debug(TAG, "pause() TASK_ID=[" + task.getTaskId() + "], reason=[" + reason + "]");
        if (ended) {
            return;
        }
        pauseReason = reason;
        if (workers.isEmpty()) {
            onPaused();
            return;
        }
        for (Worker worker : new ArrayList<>(workers)) {
            worker.stop(reason);
        }
    }

    @Override
    public synchronized void destroy() {
        ended = true;
        for (Worker worker : workers) {
            worker.destroy();
        }
        workers.clear();
        if (writer != null) {
            try {
                writer.close();
            } catch (Exception e) {
                DownloadLog.errorWithCause(TAG, "destroy() close writer", e);
            }
        }
    }

    @Override
    public DownloadTask getDownloadTask() {
        return task;
    }

    @Override
    public synchronized void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public synchronized ByteRange assignSlice(Worker worker, IDownloadConnection.ConnectionResponse response,
                                              String url) {
        long total = DownloadUtils.parseLongOrDefault(response.getHeader("Content-Length"));
        String contentRange = response.getHeader("Content-Range");
        if (!TextUtils.isEmpty(contentRange) && contentRange.contains("/")) {
            total = DownloadUtils.parseLongOrDefault(contentRange.substring(contentRange.lastIndexOf('/') + 1).trim());
        }
        boolean resumable = total > 0 && "bytes".equalsIgnoreCase(response.getHeader("Accept-Ranges"));
        DownloadLog.debug(TAG, "assignSlice() TASK_ID=[" + task.getTaskId() + "], total=[" + total
                + "], resumable=[" + resumable + "], url=[" + url + "]");

        task.setRealUrl(url);
        task.setEtag(response.getHeader("ETag"));
        task.setDetectResult(resumable ? DetectResult.SUPPORT_RESUME : DetectResult.NON_SUPPORT_RESUME);
        if (TextUtils.isEmpty(task.getFileName())) {
            task.setFileName(fileNameOf(response, url));
        }
        // Without a length the whole body is read to its end, and there is nothing to split or save.
        if (total <= 0) {
            return null;
        }
        task.setRemoteFileSize(total);

        List<ByteRange> slices = dao.splitSlices(task.getTaskId(), total, env.isSingleSlice() || !resumable);
        dao.replaceSlices(task.getTaskId(), slices);
        if (!ended && pauseReason == null) {
            long limit = env.getLimitedSpeed() / slices.size();
            worker.setSpeedLimit(limit);
            for (int i = 1; i < slices.size(); i++) {
                launch(new DownloadWorker(url, task, env, writer, slices.get(i), false, limit));
            }
        }
        return slices.get(0);
    }

    /**
     * Content-Disposition's filename, else the last path segment of the URL, else the URL's md5.
     */
    private static String fileNameOf(IDownloadConnection.ConnectionResponse response, String url) {
        String name = null;
        String disposition = response.getHeader("Content-Disposition");
        if (!TextUtils.isEmpty(disposition)) {
            int index = disposition.toLowerCase().indexOf("filename=");
            if (index >= 0) {
                name = disposition.substring(index + 9).split(";")[0].replace("\"", "").trim();
            }
        }
        if (TextUtils.isEmpty(name)) {
            name = Uri.parse(url).getLastPathSegment();
        }
        name = DownloadUtils.sanitizeFileName(name);
        return TextUtils.isEmpty(name) ? DownloadUtils.md5(url) : name;
    }

    @Override
    public synchronized void onBytesRead(long bytesRead) {
        if (ended) {
            return;
        }
        downloadedSize += bytesRead;
        if (pauseReason != null) {
            return;
        }
        long now = SystemClock.elapsedRealtime();
        long usedMills = now - startTime;
        task.setSpeed(usedMills > 0 ? (downloadedSize - startSize) * 1000 / usedMills : 0);
        long total = task.getRemoteFileSize();
        int progress = total > 0 ? (int) ((downloadedSize / (float) total) * 100) : 0;
        // One PROGRESS per percent step, and at least one a second while bytes arrive.
        if (progress != lastProgress || now - lastProgressTime >= 1000) {
            lastProgress = progress;
            lastProgressTime = now;
            task.setDownloadedSize(downloadedSize);
            notifyStatus(DownloadStatus.PROGRESS);
        }
    }

    @Override
    public synchronized void onSliceUpdated(ByteRange slice) {
        if (!ended) {
            dao.updateSlice(task.getTaskId(), slice);
        }
    }

    @Override
    public synchronized void onWorkerFinished(int workerId, StatusSnapshot result) {
        results.put(workerId, result);
    }

    /**
     * A slice whose response does not match its Range fails the task; the worker would otherwise
     * request it again and again, so it is stopped here.
     */
    @Override
    public synchronized void onWorkerError(Worker worker, DownloadErrorDetail error) {
        DownloadLog.debug(TAG, "onWorkerError() TASK_ID=[" + task.getTaskId() + "], error=[" + error + "]");
        if (workerError == null) {
            workerError = error;
        }
        worker.stop(PauseReason.NONE);
    }

    private synchronized void onWorkerExit(Worker worker) {
        workers.remove(worker);
        if (ended) {
            return;
        }
        StatusSnapshot result = results.get(worker.getWorkerId());
        DownloadLog.debug(TAG, "onWorkerExit() TASK_ID=[" + task.getTaskId() + "], WORKER_ID=["
                + worker.getWorkerId() + "], result=[" + result + "], trace=[" + worker.getTrace() + "]");
        if (workerError == null && result != null && result.status == DownloadStatus.FAILED) {
            workerError = result.errorDetail;
        }
        if (pauseReason == null) {
            if (workerError != null) {
                fail(workerError);
                return;
            }
            if (result == null || result.status != DownloadStatus.COMPLETE) {
                fail(new DownloadErrorDetail(DownloadErrorCode.ERR_RUNNER_ERR, "worker ended with " + result));
                return;
            }
        }
        if (!workers.isEmpty()) {
            return;
        }
        if (pauseReason != null) {
            onPaused();
        } else {
            onComplete();
        }
    }

    private void onComplete() {
        try {
            writer.rename(task.getFullFilePath());
        } catch (DownloadErrorException e) {
            fail(new DownloadErrorDetail(e.code, e.getMessage()));
            return;
        }
        ended = true;
        if (task.getRemoteFileSize() <= 0) {
            task.setRemoteFileSize(downloadedSize);
        }
        task.setDownloadedSize(downloadedSize);
        dao.deleteSlices(task.getTaskId());
        task.setDoneTime(System.currentTimeMillis());
        notifyStatus(DownloadStatus.COMPLETE);
        if (callback != null) {
            callback.onRunnerOk(this, task);
        }
    }

    private void fail(DownloadErrorDetail error) {
        ended = true;
        // The other workers are dropped without a report; their slices stay saved.
        for (Worker worker : workers) {
            worker.destroy();
        }
        workers.clear();
        task.setDownloadedSize(downloadedSize);
        task.setErrorDetail(error);
        notifyStatus(DownloadStatus.FAILED);
        if (callback != null) {
            callback.onRunnerFailed(this, task, error);
        }
    }

    /**
     * REMOVE and RESTART are announced by the scheduler itself, as DELETE and RESTART.
     */
    private void onPaused() {
        ended = true;
        task.setDownloadedSize(downloadedSize);
        if (pauseReason != PauseReason.REMOVE && pauseReason != PauseReason.RESTART) {
            task.setPauseReason(pauseReason);
            notifyStatus(DownloadStatus.PAUSE);
        }
        if (callback != null) {
            callback.onRunnerPause(this, task, pauseReason);
        }
    }

    private void notifyStatus(DownloadStatus status) {
        task.setDownloadStatus(status);
        env.getDispatcher().notifyStatus(status, task);
    }
}
