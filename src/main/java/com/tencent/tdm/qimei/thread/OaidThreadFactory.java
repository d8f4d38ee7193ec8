/*
 * Creates numbered worker threads named oaid_thread_0, oaid_thread_1 and so on, from one counter
 * shared by every factory instance.
 */
package com.tencent.tdm.qimei.thread;

import com.tencent.qimei.log.Logger;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public final class OaidThreadFactory implements ThreadFactory {
    public static final AtomicInteger threadCounter = new AtomicInteger(0);

    @Override
    public Thread newThread(Runnable runnable) {
        Thread thread = null;
        try {
            thread = new Thread(runnable, "oaid_thread_" + threadCounter.getAndIncrement());
        } catch (Exception e) {
            Logger.log(e.toString());
        } catch (OutOfMemoryError err) {
            String errorMsg = "[task] memory not enough, create thread failed.";
            Logger.log(errorMsg);
        }
        // Returns null when creation failed; the failure, including OutOfMemoryError, has already
        // been logged.
        return thread;
    }
}
