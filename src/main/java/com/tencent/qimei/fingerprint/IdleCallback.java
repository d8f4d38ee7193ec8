/*
 * Idle handler that calls FingerprintHost.execute for its host once the thread's message queue has
 * no pending work.
 */
package com.tencent.qimei.fingerprint;

import android.os.MessageQueue;

public final class IdleCallback implements MessageQueue.IdleHandler {

    public final FingerprintHost host;

    public IdleCallback(FingerprintHost host) {
        this.host = host;
    }

    @Override
    public final boolean queueIdle() {
        FingerprintHost.execute(this.host);

        // Returning false removes this handler from the MessageQueue, so each registration runs
        // execute at most once.
        return false;
    }
}
