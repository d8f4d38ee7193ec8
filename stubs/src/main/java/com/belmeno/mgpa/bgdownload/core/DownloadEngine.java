// Stand-in for the GCloud download engine's Java wrapper (native engine, not shipped here): it never loads.
package com.belmeno.mgpa.bgdownload.core;

import android.app.Service;

import com.belmeno.mgpa.bgdownload.strategy.glcoud.PreDownloadCallback;

public class DownloadEngine {
    public void init(Service service, String token) {
    }

    public void release() {
    }

    /** Never called back: the engine does not load. */
    public void setCallback(PreDownloadCallback callback) {
    }

    /** The engine library is absent, so loading fails. */
    public boolean startLoad() {
        return false;
    }

    public void stopLoad() {
    }

    public void pollProgress() {
    }

    public boolean isLoaded() {
        return false;
    }
}
