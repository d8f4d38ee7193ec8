package com.belmeno.tgpatask.transceivertool.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shared executors: a cached pool for local tasks and a single thread for ordered work.
 */
public class ThreadPoolManager {
    private ExecutorService cachedExecutor;
    private ExecutorService singleExecutor;

    private static class Holder {
        private static final ThreadPoolManager INSTANCE = new ThreadPoolManager();
    }

    private ThreadPoolManager() {
    }

    public static ThreadPoolManager getInstance() {
        return Holder.INSTANCE;
    }

    public synchronized void init() {
        if (cachedExecutor == null) {
            cachedExecutor = Executors.newCachedThreadPool();
        }
        if (singleExecutor == null) {
            singleExecutor = Executors.newSingleThreadExecutor();
        }
    }

    public void executeTaskByCachedExecutor(Runnable task) {
        init();
        cachedExecutor.execute(task);
    }

    public void executeTaskBySingleExecutor(Runnable task) {
        init();
        singleExecutor.execute(task);
    }
}
