package com.tencent.qimei.sync;

/**
 * Carries the object that a waiter and its waker synchronize on.
 */
public final class LockHolder {
    public final Object monitor;

    public LockHolder(Object monitor) {
        this.monitor = monitor;
    }
}
