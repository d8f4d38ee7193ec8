/*
 * Thread factory that names threads oaid_thread_0, oaid_thread_1 and so on, using a counter shared
 * by all instances. If creating a thread throws an Exception or an OutOfMemoryError, it logs the
 * failure and returns null.
 */
package com.tencent.qimei.task;

import com.tencent.qimei.log.Logger;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public final class OaidThreadFactory implements ThreadFactory {
    public final static AtomicInteger threadCounter = new AtomicInteger(0);

    @Override
    public Thread newThread(Runnable r) {
        try {
            return new Thread(r, "oaid_thread_" + threadCounter.getAndIncrement());
        } catch (Exception e) {
            Logger.log(e.toString());
        } catch (OutOfMemoryError e) {
            Logger.log("[task] memory not enough, create thread failed.");
        }
        return null;
    }
}
