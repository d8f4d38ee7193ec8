package com.tencent.ams.fusion.utils;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 阻塞数据对象-多线程: one slot that a producer fills and a single taker empties.
 */
public class BlockingItem<T> {
    private final Lock lock = new ReentrantLock();
    private final Condition notEmpty = lock.newCondition();

    private volatile T item;

    /**
     * 放置数据，并且唤醒等待的线程; putting null clears the slot without waking any waiter.
     */
    public void put(T x) {
        lock.lock();
        try {
            item = x;
            if (item != null) {
                notEmpty.signal();
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * 获取数据: waits until the slot holds a value, then empties it.
     */
    public T take() throws InterruptedException {
        lock.lock();
        try {
            while (item == null) {
                notEmpty.await();
            }
            T x = item;
            item = null;
            return x;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Reads without the lock and without clearing.
     */
    public T peek() {
        return item;
    }
}
