package com.tencent.tdm.qimei.executor;

import com.tencent.tdm.qimei.thread.ExecutorHolder;
import com.tencent.tdm.qimei.thread.ThreadPool;

/**
 * Background writes run on the process-wide pool.
 */
public abstract class TaskExecutor {
    public static ThreadPool getInstance() {
        return ExecutorHolder.executor;
    }
}
