/*
 * Runnable wrapper that calls FingerprintHost.prepare for its host on whichever thread runs it.
 */
package com.tencent.qimei.fingerprint;

public final class PrepareRunnable implements Runnable {

    public final FingerprintHost host;

    public PrepareRunnable(FingerprintHost host) {
        this.host = host;
    }

    @Override
    public final void run() {
        FingerprintHost.prepare(this.host);
    }
}
