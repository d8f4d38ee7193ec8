package com.tencent.turing;

import java.io.File;

/**
 * Owns what the SDK keeps on the device: the key-value store and the file stores of samples,
 * crash packets and statistics under files/turing_smi.
 */
public class CacheManager {
    private final TuringEnvironment environment;
    private KeyValueStore keyValueStore;

    public CacheManager(TuringEnvironment environment) {
        this.environment = environment;
    }

    /** Null without a context. */
    public synchronized KeyValueStore getKeyValueStore() {
        if (this.keyValueStore == null && this.environment.getAppContext() != null) {
            this.keyValueStore = new KeyValueStore(this.environment.getAppContext());
        }
        return this.keyValueStore;
    }

    /**
     * Deletes the stored samples, crash packets and statistics. The sample limits in the key-value
     * store stay, so clearing does not lift the daily limit.
     */
    public void clearCache() {
        FileUtil.deleteFile(new File(this.environment.getAppContext().getFilesDir(), "turing_smi").getPath());
    }
}
