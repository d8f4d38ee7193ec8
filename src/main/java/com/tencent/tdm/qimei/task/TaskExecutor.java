package com.tencent.tdm.qimei.task;

import com.tencent.tdm.qimei.thread.ExecutorHolder;
import com.tencent.tdm.qimei.thread.ThreadPool;

/**
 * Delayed work (timeouts) runs on the process-wide pool.
 */
public abstract class TaskExecutor {
    public static ThreadPool getInstance() {
        return ExecutorHolder.executor;
    }
}
