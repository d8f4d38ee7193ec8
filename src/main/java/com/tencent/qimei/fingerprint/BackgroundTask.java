/*
 * Runnable wrapper that calls FingerprintHost.execute for its host on whichever thread runs it.
 */
package com.tencent.qimei.fingerprint;

public final class BackgroundTask implements Runnable {

    public final FingerprintHost host;

    public BackgroundTask(FingerprintHost host) {
        this.host = host;
    }

    @Override
    public final void run() {
        FingerprintHost.execute(this.host);
    }
}
