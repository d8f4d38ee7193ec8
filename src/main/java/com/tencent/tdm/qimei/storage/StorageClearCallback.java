package com.tencent.tdm.qimei.storage;

import android.content.SharedPreferences;

/**
 * Removes one key from a store's editor.
 */
public final class StorageClearCallback {
    public final AppStorage storage;
    public final String key;

    public StorageClearCallback(AppStorage storage, String key) {
        this.storage = storage;
        this.key = key;
    }

    public void edit(SharedPreferences.Editor editor) {
        editor.remove(key);
    }
}
