package com.tencent.qimei.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's worker pool: threads come from OaidThreadFactory and each task runs inside a
 * SafeRunnable, so a failing task is logged and the worker lives on.
 */
public final class TaskExecutor {
    private final ExecutorService pool = Executors.newCachedThreadPool(new OaidThreadFactory());

    public void execute(Runnable task) {
        pool.execute(new SafeRunnable(task));
    }
}
