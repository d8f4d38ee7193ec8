/*
 * Runs download work on one shared thread pool that grows without a fixed bound, and exposes that
 * pool only as an IDownloadExecutor.
 */
package com.tencent.tkd.downloader.core;

import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class DownloadPool {
    static AtomicInteger sThreadCounter = new AtomicInteger(0);

    /**
     * With no core threads and a SynchronousQueue, each task goes straight to an idle thread or to
     * a new one, and idle threads end after 60 seconds.
     */
    private static ThreadPoolExecutor sExecutor = new ThreadPoolExecutor(0, Integer.MAX_VALUE,
            60L, TimeUnit.SECONDS,
            new SynchronousQueue<Runnable>(), new ThreadFactory() {
        @Override
        public final Thread newThread(Runnable r) {
            return new NamedThread(r);
        }
    });

    private static IDownloadExecutor sWrapper = new IDownloadExecutor() {
        @Override
        public final void execute(Runnable runnable) {
            sExecutor.execute(runnable);
        }
    };

    public static IDownloadExecutor getExecutor() {
        return sWrapper;
    }
}
