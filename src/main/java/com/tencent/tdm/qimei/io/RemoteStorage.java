package com.tencent.tdm.qimei.io;

import android.content.SharedPreferences;

import com.tencent.qimei.log.Logger;
import com.tencent.tdm.qimei.storage.StorageClearCallback;
import com.tencent.tdm.qimei.thread.ThreadScheduler;

/**
 * Applies a change to a store off the calling thread.
 */
public abstract class RemoteStorage {
    public static void submit(final String storeName, final SharedPreferences store, final StorageClearCallback change) {
        ThreadScheduler.instance.schedule(new Runnable() {
            @Override
            public void run() {
                SharedPreferences.Editor editor = store.edit();
                change.edit(editor);
                if (!editor.commit()) {
                    Logger.log("[storage] commit failed: " + storeName);
                }
            }
        });
    }
}
