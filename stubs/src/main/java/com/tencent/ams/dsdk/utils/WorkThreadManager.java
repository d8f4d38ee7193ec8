// Stand-in for the ad SDK's dynamic (dsdk) engine, outside code: the engine's shared thread pools, on plain executors.
package com.tencent.ams.dsdk.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class WorkThreadManager {
    private static final WorkThreadManager INSTANCE = new WorkThreadManager();

    private final ExecutorService mImmediateThreadPool = Executors.newCachedThreadPool();
    private final ExecutorService mCachedThreadPool = Executors.newCachedThreadPool();
    private final ExecutorService mBackgroundThreadPool = Executors.newFixedThreadPool(2);

    private WorkThreadManager() {
    }

    public static WorkThreadManager getInstance() {
        return INSTANCE;
    }

    public ExecutorService getImmediateThreadPool() {
        return mImmediateThreadPool;
    }

    public ExecutorService getCachedThreadPool() {
        return mCachedThreadPool;
    }

    public ExecutorService getBackgroundThreadPool() {
        return mBackgroundThreadPool;
    }
}
