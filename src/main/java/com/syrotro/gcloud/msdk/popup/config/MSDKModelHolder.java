package com.syrotro.gcloud.msdk.popup.config;

/**
 * Holds the current value for readers on other threads while an update thread replaces it.
 */
public class MSDKModelHolder<T> {
    private T model;

    public synchronized T get() {
        return model;
    }

    public synchronized void set(T model) {
        this.model = model;
    }
}
