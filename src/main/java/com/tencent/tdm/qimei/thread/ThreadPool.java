package com.tencent.tdm.qimei.thread;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The SDK's worker pool: threads come from OaidThreadFactory and each task runs inside a
 * SafeRunnable, so a failing task is logged and the worker lives on.
 */
public final class ThreadPool {
    private final ScheduledExecutorService pool = new ScheduledThreadPoolExecutor(2, new OaidThreadFactory());

    public void execute(Runnable task) {
        pool.execute(new SafeRunnable(task));
    }

    public void schedule(long delayMs, Runnable task) {
        pool.schedule(new SafeRunnable(task), delayMs, TimeUnit.MILLISECONDS);
    }
}
