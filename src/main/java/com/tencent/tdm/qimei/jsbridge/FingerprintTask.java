/*
 * Runnable that loads the X5 fingerprint page for its loader and reports any Throwable to
 * ErrorLogger, so the failure does not escape the running thread.
 */
package com.tencent.tdm.qimei.jsbridge;

import com.tencent.qimei.log.ErrorLogger;

public final class FingerprintTask implements Runnable {
    public final X5WebLoader owner;

    public FingerprintTask(X5WebLoader x5WebLoader) {
        this.owner = x5WebLoader;
    }

    @Override
    public void run() {
        try {
            X5WebLoader.loadX5Page(owner);
        } catch (Throwable e) {
            ErrorLogger.report(e);
        }
    }
}
