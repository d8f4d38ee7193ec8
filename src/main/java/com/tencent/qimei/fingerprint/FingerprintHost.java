package com.tencent.qimei.fingerprint;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.qimei.task.executor.TaskRunner;

/**
 * Runs one web fingerprint. The page loads on the main thread, which owns the web view, while a
 * worker waits on the bridge for the page's callback. A timer on the main thread ends the wait
 * after TIMEOUT_MS when no callback comes; response then stays null.
 */
public final class FingerprintHost {
    public static final long TIMEOUT_MS = 30000L;

    public final FingerprintWebView view;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public volatile JsResponse response;
    public volatile boolean finished;

    public FingerprintHost(Context context) {
        this.view = new FingerprintWebView(context);
    }

    /**
     * Starts the run without blocking the caller, which may be the main thread at idle time.
     */
    public static void execute(FingerprintHost host) {
        TaskRunner.execute(new PrepareRunnable(host));
    }

    /**
     * Blocks until the page calls back or the timer fires, so it must not run on the main thread.
     */
    public static void prepare(FingerprintHost host) {
        final JsBridge bridge = host.view.jsInterface;
        Runnable timeout = new Runnable() {
            @Override
            public void run() {
                synchronized (bridge.lock.monitor) {
                    bridge.done = true;
                    bridge.lock.monitor.notifyAll();
                }
            }
        };
        host.mainHandler.postDelayed(timeout, TIMEOUT_MS);
        host.mainHandler.post(new FingerprintTask(host.view));
        bridge.awaitResult();
        host.mainHandler.removeCallbacks(timeout);
        host.response = bridge.response;
        host.finished = true;
    }
}
