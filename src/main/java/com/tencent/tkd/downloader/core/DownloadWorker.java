/*
 * Downloads one URL, or one byte range of it, over repeated HTTP attempts and writes the bytes to
 * a shared DownloadWriter at their file offsets. run() builds a new connection for each attempt,
 * follows redirects, retries the codes in fatalErrorCodes after a RetryPolicy delay, and hands
 * 200, 201 and 206 responses to handleResponse, which checks the range and streams the body. A
 * detect worker sends its first request without a Range header and asks its SliceProvider to pick
 * a slice from that response. stop() and destroy() can be called from another thread: they set
 * flags, release the live connection and interrupt a sleep, and the outcome goes to the
 * WorkerCallback as a StatusSnapshot.
 */
package com.tencent.tkd.downloader.core;

import android.os.SystemClock;
import android.text.TextUtils;

import com.tencent.tkd.downloader.DetectResult;
import com.tencent.tkd.downloader.DownloadErrorCode;
import com.tencent.tkd.downloader.DownloadErrorDetail;
import com.tencent.tkd.downloader.DownloadStatus;
import com.tencent.tkd.downloader.PauseReason;
import com.tencent.tkd.downloader.cache.BufferProvider;
import com.tencent.tkd.downloader.cache.ChunkBuffer;
import com.tencent.tkd.downloader.config.DownloadEnv;
import com.tencent.tkd.downloader.network.IDownloadConnection;
import com.tencent.tkd.downloader.range.ByteRange;
import com.tencent.tkd.downloader.utils.DownloadLog;
import com.tencent.tkd.downloader.utils.DownloadUtils;
import com.tencent.tkd.downloader.utils.ErrorUtils;
import com.tencent.tkd.downloader.utils.LogBuilder;
import com.tencent.tkd.downloader.writer.DownloadWriter;

import java.io.IOException;
import java.nio.Buffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public final class DownloadWorker implements Worker {
    /**
     * Shared by all workers in the process: it starts at 0 and is incremented before use, so the
     * first worker gets id 1 and each later worker gets the next integer.
     */
    private static final AtomicInteger workerIdSequence;
    /**
     * Codes that run() answers with a delayed retry instead of failing at once; any other nonzero
     * error code fails the worker on the spot.
     */
    private static final List<Integer> fatalErrorCodes;

    private final DownloadEnv config;

    private final DownloadWriter writer;

    private String url;
    private final int taskId;
    private RetryPolicy retryPolicy;
    /**
     * Range still to download; handleResponse moves start forward as bytes are written, so a
     * retried request asks only for what is left. Null means the whole body is written from offset
     * 0 with no Range header.
     */
    private ByteRange slice;
    private long speedLimit;
    private boolean detectWorker;
    private final DownloadTask task;
    private long startTime;
    private IDownloadConnection connection;
    private final int workerId;

    private final LogBuilder trace = new LogBuilder();
    private boolean destroyed;
    private boolean started;
    private Thread workerThread;
    private int redirectCount;
    /**
     * Set once the detect worker has asked its SliceProvider for a slice; after that its requests
     * carry a Range header and its responses are checked like any slice worker's.
     */
    private boolean sliceRequested;
    private PauseReason pauseReason;
    private StatusSnapshot result;
    private boolean finished;
    private boolean stopped;
    /**
     * Volatile because stop() and destroy() read it from another thread to decide whether to
     * interrupt the worker thread while it is in a throttle or retry sleep.
     */
    private volatile boolean sleeping;

    private ProgressListener progressListener;
    private Worker.WorkerCallback callback;
    private Worker.SliceProvider sliceProvider;
    private final WorkerStats.MutableWorkerStats stats = new WorkerStats.MutableWorkerStats();

    static {
        workerIdSequence = new AtomicInteger();
        fatalErrorCodes = new ArrayList<>();
        fatalErrorCodes.add(DownloadErrorCode.ERR_TIMEOUT);
        fatalErrorCodes.add(DownloadErrorCode.ERR_NO_STATUS_RET);
        fatalErrorCodes.add(DownloadErrorCode.ERR_PROTOCOL_ERR);
        fatalErrorCodes.add(DownloadErrorCode.ERR_OKHTTP_ERR);
        fatalErrorCodes.add(DownloadErrorCode.ERR_CONNECTION_LOST);
    }

    protected DownloadWorker(String url, DownloadTask task, DownloadEnv env, DownloadWriter writer,
                             ByteRange slice, boolean isDetectWorker, long speedLimit) {
        this.url = url;
        this.taskId = task.getTaskId();
        this.detectWorker = isDetectWorker;
        this.task = task;
        this.config = env;
        this.retryPolicy = env.createConfigurator();
        this.workerId = workerIdSequence.incrementAndGet();
        this.writer = writer;
        this.slice = slice;
        this.speedLimit = speedLimit;

        DownloadLog.debug("TKD_DOWN::DownloadWorker",
                "DownloadWorker() called with: TASK_ID=[" + taskId + "]" +
                        ", WORKER_ID=[" + workerId + "], slice=[" + slice + "], isDetectWorker=[" + isDetectWorker + "]");
        // The trace begins with the worker id and the wall-clock creation time; later steps append
        // short tags such as -RUN, -REQ, -RSP and -FAILED, which getTrace() exposes.
        trace.startTime = System.currentTimeMillis();
        trace.buffer.append(workerId);
        trace.buffer.append("(" + System.currentTimeMillis() + ")");
        trace.appendCall("-CW", false, slice, isDetectWorker);
        // stats.workerId starts at 0, so after this it equals workerId.
        this.stats.workerId += workerId;
        if (slice != null) {
            this.stats.sliceStart = slice.start;
            this.stats.sliceEnd = slice.end;
        }
    }

    /**
     * Called from run() for 200, 201 and 206 responses. It checks the response against the slice,
     * then copies the body into the writer from the slice start (or 0) until end of stream, slice
     * end, stop or destroy. Only a copy that ends without stop or destroy sets finished and a
     * COMPLETE result; a failed check goes to onSliceError and returns before anything is written.
     * Exceptions inside the copy are swallowed when stopped or destroyed, since stop() releasing
     * the connection makes the read fail.
     */
    private void handleResponse(int httpCode, IDownloadConnection.ConnectionResponse response)
            throws IOException, InterruptedException {
        if (stopped || destroyed) return;

        SliceProvider splitter = this.sliceProvider;
        // The detect worker's first response came without a Range header, so it is not checked;
        // the SliceProvider instead picks the slice this worker keeps, and that slice may be null.
        if (detectWorker && (splitter != null) && !sliceRequested) {
            ByteRange newSlice = splitter.assignSlice(this, response, url);
            this.slice = newSlice;
            sliceRequested = true;
            trace.appendCall("-DO_SLICE", true, newSlice);
            if (slice != null) {
                stats.sliceStart = slice.start;
                stats.sliceEnd = slice.end;
            }
        } else if (slice != null) {
            // A slice worker needs a 206 whose lowercased Content-Range contains "bytes start-end"
            // and whose Content-Length equals slice.getLength(); for slice 100-199 the header must
            // contain "bytes 100-199".
            if (httpCode != 206) {
                onSliceError("HttpStatus Code is NOT 206");
                return;
            }
            String contentRange = response.getHeader("Content-Range");
            if (TextUtils.isEmpty(contentRange)) {
                onSliceError("No Content-Range Header");
                return;
            }
            String expectRange = "bytes " + slice.start + "-" + slice.end;
            if (!contentRange.toLowerCase().contains(expectRange)) {
                onSliceError("Content-Range error:[" + contentRange + "], should:[" + expectRange + "]");
                return;
            }
            long length = DownloadUtils.parseLongOrDefault(response.getHeader("Content-Length"));
            if (length != slice.getLength()) {
                onSliceError("Content-Length error:[" + length + "], should:[" + slice.getLength() + "]");
                return;
            }
        }

        if (stopped || destroyed) return;

        trace.appendCall("-H_RSP", true);

        BufferProvider cacheProvider = config.getBufferProvider();

        DownloadLog.debug("TKD_DOWN::DownloadWorker",
                "[WRITE] TASK_ID=[" + taskId + "], WORKER_ID=[" + workerId + "], slice = [" + slice + "]");
        long totalReadBytes = 0;
        try {
            boolean isSlice = (slice != null);
            long filePosition = isSlice ? slice.start : 0L;
            ProgressListener callback = this.progressListener;
            // The buffer is keyed by worker id; the finally block returns it whichever way the
            // copy ends.
            ChunkBuffer buffer = cacheProvider.requireBuffer(workerId);
            // -1 is passed to the buffer read when there is no slice; with a slice the bound
            // shrinks each pass as start moves forward.
            long remainLen = isSlice ? slice.getLength() : -1;

            long startMills;
            long usedMills;

            trace.appendCall("-WRITE", false);
            startMills = SystemClock.elapsedRealtime();

            while (!stopped && !destroyed) {
                int readCount = buffer.read(response.getInputStream(), remainLen);
                if (readCount == -1) {
                    // A slice is complete only at SLICE_DONE, so an end of stream here is short;
                    // OkHttp's wording makes it the retryable -400003.
                    if (isSlice) throw new IOException("unexpected end of stream before slice end: [" + slice + "]");
                    break;
                } else if (readCount == 0) {
                    continue;
                }
                if (stopped || destroyed) break;

                usedMills = SystemClock.elapsedRealtime();
                ((Buffer) buffer.buffer).flip();
                int writeCount = writer.write(buffer.buffer, filePosition);
                stats.writeTime += SystemClock.elapsedRealtime() - usedMills;
                totalReadBytes += writeCount;
                retryPolicy.addDownloadedBytes(writeCount);
                if (isSlice) {
                    // Moving start keeps slice equal to the part still missing: for slice 0-99,
                    // writing 60 bytes gives 60-99, and 40 more gives start 100 > end 99, which is
                    // SLICE_DONE.
                    slice.start += writeCount;
                    if (callback != null) callback.onSliceUpdated(slice);
                    if (slice.start > slice.end) {
                        DownloadLog.debug("TKD_DOWN::DownloadWorker",
                                "[SLICE_DONE] TASK_ID=[" + taskId + "], WORKER_ID=[" + workerId + "], slice = [" + slice + "]");
                        // Reported here because the break skips the onBytesRead call at the bottom
                        // of the loop.
                        if (callback != null) callback.onBytesRead(writeCount);
                        trace.appendCall("-SLICE_DONE", true, slice);
                        break;
                    }
                    remainLen = slice.getLength();
                }
                filePosition += writeCount;

                // throttle to the configured speed limit
                long limit = speedLimit;
                if (limit > 0) {
                    usedMills = SystemClock.elapsedRealtime();
                    // Sleeps until elapsed time catches up with what the limit allows: with limit
                    // 100000 and 250000 bytes read, 250000 / 100000 * 1000 = 2000 ms is the
                    // target, so after 1500 ms elapsed the worker sleeps 500 ms.
                    long sleepMills =
                            totalReadBytes / limit * 1000 + startMills - usedMills;
                    if (sleepMills > 0) {
                        sleeping = true;
                        Thread.sleep(sleepMills);
                        sleeping = false;
                    }
                }
                if (callback != null) callback.onBytesRead(writeCount);
                buffer.clear();
            }
            trace.appendCall("-TOTAL", true, totalReadBytes);

            // A stop or destroy during the copy leaves result unset here, and finished stays
            // false.
            if (stopped || destroyed) return;

            usedMills = SystemClock.elapsedRealtime() - startMills;
            stats.readTime = buffer.totalTime;
            if (usedMills > 0) {
                // Bytes per millisecond of copy time; skipped when the copy took under 1 ms so
                // there is no division by zero.
                stats.speed = totalReadBytes / usedMills;
            }
            finished = true;
            result = new StatusSnapshot(DownloadStatus.COMPLETE);

            trace.appendCall("-SUCCESS", true);

            usedMills = SystemClock.elapsedRealtime() - startTime;
            stats.totalTime = usedMills;
            DownloadLog.debug("TKD_DOWN::DownloadWorker",
                    "[SUCCESS] called with: TASK_ID=[" + taskId + "], WORKER_ID=[" + workerId + "]" +
                            ", result=[" + result +
                            "], usedTime=[" + usedMills + "]");
        } catch (Exception e) {
            if (!stopped && !destroyed) {
                DownloadLog.errorWithCause("TKD_DOWN::DownloadWorker", "ERR [handleResponse]", e);
                throw e;
            }
        } finally {
            // Runs on success, on failure and on stop alike, so the buffer always goes back to the
            // provider and the writer is flushed after every response.
            cacheProvider.releaseBuffer(workerId);
            writer.flush();
        }
    }

    /**
     * Setting finished makes run() leave its loop after this attempt; the FAILED result with its
     * code and message (which may be null) goes to onWorkerFinished.
     */
    private void onFailed(int code, String errMsg) {
        finished = true;
        result = new StatusSnapshot(DownloadStatus.FAILED, new DownloadErrorDetail(code, errMsg));
        trace.appendCall("-FAILED", true, code, errMsg);
        DownloadLog.debug("TKD_DOWN::DownloadWorker",
                "[FAILED] called with: TASK_ID=[" + taskId + "]" +
                        ", WORKER_ID=[" + workerId + "], result=[" + result + "]");
    }

    /**
     * Reports a range mismatch to the callback as ERR_NOT_SUPPORT_RANGE with the reason text; it
     * sets neither finished nor result.
     */
    private void onSliceError(String msg) {
        int err = DownloadErrorCode.ERR_NOT_SUPPORT_RANGE;
        trace.appendCall("-SLICE_ERR", true, err, msg);
        WorkerCallback theCallback = callback;

        if (theCallback != null) {
            theCallback.onWorkerError(this, new DownloadErrorDetail(err, msg));
        }
    }

    /**
     * Records PAUSE with the reason passed to stop(); it leaves finished alone, and because run()
     * calls it after its loop, a pause replaces any result stored earlier.
     */
    private void onCancelled() {
        result = new StatusSnapshot(DownloadStatus.PAUSE, pauseReason);
        trace.appendCall("-CANCEL", true, pauseReason);
        DownloadLog.debug("TKD_DOWN::DownloadWorker",
                "[CANCEL] called with: TASK_ID=[" + taskId + "]" +
                        ", WORKER_ID=[" + workerId + "]" + ", result = [" + result + "]");
    }

    // Cookies carry session credentials; keep them out of logs and traces.
    private static String maskSecret(String value) {
        // TextUtils.isEmpty treats null as empty, so null and empty values pass through unchanged
        // and the log still shows whether a cookie was set.
        return TextUtils.isEmpty(value) ? value : "***";
    }

    @Override
    public final int getWorkerId() {
        return workerId;
    }

    @Override
    public final void setSpeedLimit(long limit) {
        this.speedLimit = limit;
    }

    /**
     * Can arrive before or during run(). If run() has not started, the cancel is recorded at once.
     * Otherwise it releases the connection so a blocked execute or read ends, and interrupts a
     * throttle or retry sleep; run() then leaves its loop and records PAUSE.
     */
    @Override
    public final void stop(PauseReason reason) {
        DownloadLog.debug("TKD_DOWN::DownloadWorker", "stopWorker() TASK_ID=[" + taskId + "], WORKER_ID=[" + workerId + "]");
        stopped = true;
        pauseReason = reason;
        trace.appendCall("-SW", true, pauseReason);
        if (!started) onCancelled();
        IDownloadConnection connection = this.connection;
        if (connection != null) connection.release();
        if (sleeping && workerThread != null) workerThread.interrupt();
    }

    @Override
    public final void setSliceProvider(SliceProvider provider) {
        this.sliceProvider = provider;
    }

    @Override
    public final void setProgressListener(ProgressListener listener) {
        this.progressListener = listener;
    }

    @Override
    public final void setCallback(WorkerCallback theCallback) {
        this.callback = theCallback;
    }

    /**
     * Unlike stop(), this clears the callback and listeners, so when run() ends nothing is
     * reported; releasing the connection and interrupting a sleep end any blocking step.
     */
    @Override
    public final void destroy() {
        DownloadLog.debug("TKD_DOWN::DownloadWorker", "[DESTROY_WORKER] TASK_ID=[" + taskId + "], WORKER_ID=[" + workerId + "]");

        trace.appendCall("-DW", true);
        this.callback = null;
        this.progressListener = null;
        this.sliceProvider = null;
        this.destroyed = true;
        IDownloadConnection connection = this.connection;
        if (connection != null) connection.release();
        if (sleeping && workerThread != null) workerThread.interrupt();
    }

    @Override
    public final StringBuffer getTrace() {
        return trace.buffer;
    }

    /**
     * Copies the mutable counters into an immutable WorkerStats; the trailing byte only selects
     * the package-visible constructor.
     */
    @Override
    public final WorkerStats getStats() {
        WorkerStats.MutableWorkerStats temp = this.stats;
        return new WorkerStats(temp.workerId, temp.connectTime,
                temp.totalTime, temp.readTime, temp.writeTime,
                temp.sleepTime, temp.retryCount, temp.redirectCount,
                temp.speed, temp.sliceStart, temp.sliceEnd, (byte) 0);
    }

    /**
     * Attempt loop: each pass builds a connection from the task settings and the current url and
     * slice, executes it, and then follows a redirect, streams the body, fails, or sleeps and
     * tries again. The loop ends when finished is set or on stop or destroy. After it, a stop
     * yields a PAUSE result, a destroy suppresses the callback, and otherwise onWorkerFinished
     * gets the stored result if there is one.
     */
    @Override
    public final void run() {
        this.workerThread = Thread.currentThread();
        startTime = SystemClock.elapsedRealtime();
        trace.appendCall("-RUN", true);
        DownloadLog.debug("TKD_DOWN::DownloadWorker",
                "[RUNNING] TASK_ID=[" + taskId + "], WORKER_ID=[" + workerId + "]" +
                        ", thread = [" + workerThread.getName() + "], startTime =[" + startTime + "]");

        started = true;
        while (!stopped && !destroyed) {
            // Checked before each attempt, so with a maximum of 5 the sixth redirect makes the
            // following pass fail with ERR_TOO_MANY_REDIRECTED.
            if (redirectCount > config.getMaxRedirectTimes()) {
                onFailed(DownloadErrorCode.ERR_TOO_MANY_REDIRECTED, null);
                break;
            }

            if (!retryPolicy.isRetryable()) {
                onFailed(DownloadErrorCode.ERR_TOO_MANY_RETRY, null);
                break;
            }

            IDownloadConnection connection = this.config.createConnection();
            connection.setRequestUrl(url);
            connection.setConnectTimeout(retryPolicy.getConnectTimeout());
            connection.setReadTimeout(retryPolicy.getReadTimeout());

            String referer = task.getReferer();
            if (!TextUtils.isEmpty(referer)) connection.setReferer(referer);
            String cookie = task.getCookie();
            if (!TextUtils.isEmpty(cookie) && !cookie.equals("-1")) {
                connection.setCookie(cookie);
            }
            if (task.isPostMethod()) {
                connection.setRequestMethod("POST");
                connection.setPostData(task.getPostData());
            } else {
                connection.setRequestMethod("GET");
            }
            connection.addHeader("Accept-Encoding", "gzip");
            // A detect worker sends no Range until it has a slice. After that the Range is built
            // from slice.start, which has already moved past the bytes written, so slice 0-99
            // after 60 bytes requests bytes=60-99.
            if (detectWorker && !sliceRequested) {
                connection.removeHeader("Range");
            } else if (slice != null) {
                connection.addHeader("Range", "bytes=" + slice.start + "-" + slice.end);
            }
            if (task.getStage() == 1) {
                connection.addHeader("Host", task.getHost());
            } else {
                connection.removeHeader("Host");
            }
            // Stored so stop() and destroy() can release it from another thread while execute() or
            // a read is blocked.
            this.connection = connection;

            long usedMills;

            int err = 0;
            String errMsg = null;
            try {
                DownloadLog.debug("TKD_DOWN::DownloadWorker",
                        "[ >>> REQ >>> ] TASK_ID=[" + taskId + "]" +
                                ", WORKER_ID=[" + workerId + "]" +
                                ", url = [" + url + "]");
                DownloadLog.debug("TKD_DOWN::DownloadWorker",
                        "[ >>> REQ >>> ] TASK_ID=[" + taskId + "]" +
                                ", WORKER_ID=[" + workerId + "]" +
                                ", headers=[" + connection.getRequestHeaders() + "]");
                DownloadLog.debug("TKD_DOWN::DownloadWorker",
                        "[ >>> REQ >>> ] TASK_ID=[" + taskId + "]" +
                                ", WORKER_ID=[" + workerId + "]" +
                                ", cookie=[" + maskSecret(connection.getCookie()) + "]");

                trace.appendCall("-REQ", true, connection.getRequestHeaders(), "cookie=" + maskSecret(connection.getCookie()));
                long connTime = SystemClock.elapsedRealtime();
                IDownloadConnection.ConnectionResponse response = connection.execute();

                if (stopped || destroyed) return;
                usedMills = SystemClock.elapsedRealtime() - connTime;
                stats.connectTime += usedMills;
                retryPolicy.addConnectTime(usedMills);

                if (response == null) {
                    // onFailed marks the worker finished, so the loop ends here
                    onFailed(DownloadErrorCode.ERR_NO_RSP, null);
                    break;
                }
                int httpCode = response.getStatusCode();
                trace.appendCall("-RSP", true, httpCode, response.getHeaders());
                DownloadLog.debug("TKD_DOWN::DownloadWorker",
                        "[ <<< RSP <<< ] TASK_ID=[" + taskId + "]" +
                                ", WORKER_ID=[" + workerId + "]" +
                                ", httpCode = [" + httpCode + "]");
                DownloadLog.debug("TKD_DOWN::DownloadWorker",
                        "[ <<< RSP <<< ] TASK_ID=[" + taskId + "]" +
                                ", WORKER_ID=[" + workerId + "]" +
                                ", headers=[" + response.getHeaders() + "]");
                // 300, 301, 302, 303, 307 and 308 all count as redirects. The URL from
                // getRedirectUrl() replaces url, and the next pass requests it with the same
                // method, body and slice.
                boolean isRedirect = (httpCode == 301) || (httpCode == 302) ||
                        (httpCode == 303) || (httpCode == 300) ||
                        (httpCode == 307) || (httpCode == 308);
                if (isRedirect) {
                    redirectCount++;
                    url = response.getRedirectUrl();
                    trace.appendCall("-302", false, url);
                    stats.redirectCount = redirectCount;
                    DownloadLog.debug("TKD_DOWN::DownloadWorker",
                            "[REDIRECT] TASK_ID=[" + taskId + "]" +
                                    ", WORKER_ID=[" + workerId + "]" +
                                    ", location = [" + url + "]");
                } else if ((httpCode == 200) || (httpCode == 201) || (httpCode == 206)) {
                    handleResponse(httpCode, response);
                } else {
                    // Any other status fails at once, using the HTTP code itself as the error code
                    // and no message.
                    onFailed(httpCode, null);
                }
            } catch (Exception e) {
                DownloadLog.errorWithCause("TKD_DOWN::DownloadWorker", "ERR [run]", e);

                // The exception is mapped to a numeric code; its stack trace becomes the message
                // used if the worker fails.
                err = ErrorUtils.getErrorCode(e);
                errMsg = ErrorUtils.getStackTrace(e);
            } finally {
                // Released after every attempt, redirects and retries included, so each pass
                // starts on a new connection.
                connection.release();
            }
            // Errors seen after a stop or destroy are ignored, because releasing the connection
            // from those calls breaks the request in progress.
            if ((err != 0) && !stopped && !destroyed) {
                DownloadLog.debug("TKD_DOWN::DownloadWorker",
                        "[HDL_ERR] called with: TASK_ID=[" + taskId + "], WORKER_ID=[" + workerId + "]" +
                                ", err=[" + err + "], msg=[" + errMsg + "]");

                // Codes in fatalErrorCodes are retried unless the task's detect result is
                // NON_SUPPORT_RESUME or the policy allows no more retries; both of those cases end
                // in a failure.
                if (fatalErrorCodes.contains(err)) {
                    if (!stopped && !destroyed) {
                        if (task.getDetectResult() == DetectResult.NON_SUPPORT_RESUME) {
                            onFailed(DownloadErrorCode.ERR_NON_RESUME_SKIP, null);
                        } else if (!retryPolicy.isRetryable()) {
                            onFailed(DownloadErrorCode.ERR_TOO_MANY_RETRY, null);
                        } else {
                            long sleepTime = retryPolicy.getRetryDelay();
                            trace.appendCall("-RETRY", true, redirectCount, sleepTime);
                            DownloadLog.debug("TKD_DOWN::DownloadWorker",
                                    "[RETRY] TASK_ID=[" + taskId + "], WORKER_ID=[" + workerId + "]" +
                                            ", retry=[" + retryPolicy.getRetryCount() + "], sleep=[" + sleepTime + "]");

                            // stop() or destroy() can interrupt this sleep; the exception is
                            // caught here, and the loop condition then ends the run.
                            try {
                                sleeping = true;
                                stats.sleepTime += sleepTime;
                                stats.retryCount++;
                                Thread.sleep(sleepTime);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            sleeping = false;
                        }
                    }
                } else {
                    onFailed(err, errMsg);
                }
            }

            // Success and failure set finished; a redirect, a retry or an onSliceError return
            // leave it false, so the loop makes another attempt.
            if (finished) break;
        }

        // Runs after the loop, so a stop that reaches this point reports PAUSE even if the copy
        // had completed.
        if (stopped) onCancelled();
        // A destroyed worker reports nothing; destroy() has also cleared the callback.
        if (destroyed) return;
        StatusSnapshot result = this.result;
        WorkerCallback theCallback = callback;
        if (theCallback != null) {
            if (result != null) theCallback.onWorkerFinished(workerId, result);
        }
    }
}
