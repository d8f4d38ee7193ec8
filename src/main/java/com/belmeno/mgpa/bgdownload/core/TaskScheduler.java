package com.belmeno.mgpa.bgdownload.core;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A serial background queue: work runs one item at a time, in order, on its own thread. The
 * download cores share getInstance(); the hotfix download has its own.
 */
public class TaskScheduler {
    private final ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1, r -> {
        Thread thread = new Thread(r, "tgpa_task");
        thread.setDaemon(true);
        return thread;
    });
    /** Queued runs by runnable, so remove can cancel them. */
    private final List<Queued> queued = new ArrayList<>();

    private static final class Queued {
        final Runnable runnable;
        ScheduledFuture<?> future;

        Queued(Runnable runnable) {
            this.runnable = runnable;
        }
    }

    private static class SingletonHolder {
        private static final TaskScheduler instance = new TaskScheduler();
    }

    public static TaskScheduler getInstance() {
        return SingletonHolder.instance;
    }

    public void post(Runnable runnable) {
        postDelayed(runnable, 0);
    }

    public synchronized void postDelayed(Runnable runnable, long delayMillis) {
        final Queued entry = new Queued(runnable);
        queued.add(entry);
        entry.future = executor.schedule(() -> {
            synchronized (TaskScheduler.this) {
                queued.remove(entry);
            }
            entry.runnable.run();
        }, delayMillis, TimeUnit.MILLISECONDS);
    }

    /** Drops the runnable's queued runs; a run already going on finishes. */
    public synchronized void remove(Runnable runnable) {
        for (int i = queued.size() - 1; i >= 0; i--) {
            if (queued.get(i).runnable == runnable) {
                queued.remove(i).future.cancel(false);
            }
        }
    }
}
