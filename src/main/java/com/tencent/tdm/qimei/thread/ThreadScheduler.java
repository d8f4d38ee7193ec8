package com.tencent.tdm.qimei.thread;

/**
 * Runs work off the calling thread on the process-wide pool.
 */
public final class ThreadScheduler {
    public static final ThreadScheduler instance = new ThreadScheduler();

    public void schedule(Runnable task) {
        ExecutorHolder.executor.execute(task);
    }
}
