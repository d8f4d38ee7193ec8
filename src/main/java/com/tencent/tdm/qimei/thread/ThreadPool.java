package com.tencent.tdm.qimei.thread;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The SDK's worker: one thread from OaidThreadFactory, so tasks run in the order they were
 * handed in (a store is cleared before the write queued after it). Each task runs inside a
 * SafeRunnable, so a failing task is logged and the worker lives on.
 */
public final class ThreadPool {
    private final ScheduledExecutorService pool = new ScheduledThreadPoolExecutor(1, new OaidThreadFactory());

    public void execute(Runnable task) {
        pool.execute(new SafeRunnable(task));
    }

    public void schedule(long delayMs, Runnable task) {
        pool.schedule(new SafeRunnable(task), delayMs, TimeUnit.MILLISECONDS);
    }
}
