/*
 * Runnable that writes a packed value and the current time into the appKey's storage, the pair
 * that fetchQimei later reads back as the stored value and its age.
 */
package com.tencent.tdm.qimei.register;

import com.tencent.tdm.qimei.storage.AppStorage;

/**
 * Persists the freshly-fetched qimei payload to storage on a background thread.
 */
public final class CacheWriteTask implements Runnable {

    public final AppRegister owner;
    public final String payload;

    public CacheWriteTask(AppRegister owner, String payload) {
        this.owner = owner;
        this.payload = payload;
    }

    @Override
    public final void run() {
        // Holding storeLock keeps both writes together against reads and clears.
        synchronized (owner.storeLock) {
            AppStorage.getInstance(owner.appKey).putString("tn", payload);
            AppStorage.getInstance(owner.appKey).putLong("t_s_t", System.currentTimeMillis());
        }
    }
}
