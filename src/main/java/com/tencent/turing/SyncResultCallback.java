/*
 * Listener for a blocking request: unless the waiter has already given up, it stores a result that
 * carries a key in the shared reference and wakes the thread waiting on the shared lock. A result
 * without a key leaves the reference untouched, so the waiter keeps its preset value.
 */
package com.tencent.turing;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public class SyncResultCallback implements Request.Listener {
    public final AtomicBoolean cancelled;
    public final AtomicReference result;
    public final Object lock;

    public SyncResultCallback(TuringShark shark, AtomicBoolean cancelled, AtomicReference result, Object lock) {
        this.cancelled = cancelled;
        this.result = result;
        this.lock = lock;
    }

    @Override
    public void onResult(ResultHolder resultHolder) {
        if (!this.cancelled.get()) {
            if (resultHolder.getKey() != null) {
                this.result.set(resultHolder);
            }
            synchronized (this.lock) {
                this.lock.notify();
            }
        }
    }
}
