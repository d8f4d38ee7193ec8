package com.tencent.qimei.task.executor;

import com.tencent.qimei.task.TaskExecutorHolder;

/**
 * Runs a task off the calling thread on the process-wide pool.
 */
public abstract class TaskRunner {
    public static void execute(Runnable task) {
        TaskExecutorHolder.executor.execute(task);
    }
}
