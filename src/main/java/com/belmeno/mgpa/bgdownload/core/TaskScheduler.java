package com.belmeno.mgpa.bgdownload.core;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * A serial background queue: work runs one item at a time, in order, on its own thread. The
 * download cores share getInstance(); the hotfix download has its own.
 */
public class TaskScheduler {
    private final Handler handler;

    public TaskScheduler() {
        HandlerThread thread = new HandlerThread("tgpa_task");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    private static class SingletonHolder {
        private static final TaskScheduler instance = new TaskScheduler();
    }

    public static TaskScheduler getInstance() {
        return SingletonHolder.instance;
    }

    public void post(Runnable runnable) {
        handler.post(runnable);
    }

    public void postDelayed(Runnable runnable, long delayMillis) {
        handler.postDelayed(runnable, delayMillis);
    }

    /** Drops the runnable's queued runs. */
    public void remove(Runnable runnable) {
        handler.removeCallbacks(runnable);
    }
}
