// Stand-in for the PEACE download engine's Java wrapper (native engine, not shipped here): it never loads.
package com.belmeno.mgpa.bgdownload.core;

import android.app.Service;

import com.belmeno.mgpa.bgdownload.strategy.peace.PreDownloadCallback;

public class DownloadEngine2 {
    /** Never called back: the engine does not load. */
    public void setCallback(PreDownloadCallback callback) {
    }

    /** The engine library is absent, so loading fails. */
    public boolean load() {
        return false;
    }

    public void unload() {
    }

    public void poll() {
    }

    public boolean isLoaded() {
        return false;
    }

    public void attach(Service service) {
    }

    public void detach() {
    }
}
