// Stand-in for the Dolphin update engine's Java wrapper (native engine, not shipped here): an update check fails at once.
package com.belmeno.mgpa.bgdownload.core;

import android.app.Service;

import com.belmeno.mgpa.bgdownload.strategy.dolphin.DolphinObserver4TGPA;

public class DolphinController {
    /** The error the observer gets when the engine cannot start. */
    public static final long ERROR_ENGINE_UNAVAILABLE = -1;
    private static final DolphinController INSTANCE = new DolphinController();
    private DolphinObserver4TGPA observer;

    public static DolphinController getInstance() {
        return INSTANCE;
    }

    public void init(Service service) {
    }

    public void release() {
    }

    public void setObserver(DolphinObserver4TGPA observer) {
        this.observer = observer;
    }

    public void setLogLevel(int level) {
    }

    /** The engine library is absent: the check ends in an error. */
    public void checkUpdate() {
        if (observer != null) {
            observer.onError(ERROR_ENGINE_UNAVAILABLE);
        }
    }

    public void cancelUpdate() {
    }

    public boolean isPreDownloading() {
        return false;
    }
}
