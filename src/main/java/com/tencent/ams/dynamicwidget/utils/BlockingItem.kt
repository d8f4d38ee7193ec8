/*
 * Hands single values between threads. put stores a value and wakes one waiter, take blocks until
 * a value is present, and tryTake waits with a timeout. Both take methods empty the slot they
 * read.
 */
package com.tencent.ams.dynamicwidget.utils

import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.Condition
import java.util.concurrent.locks.Lock
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/**
 * 阻塞数据对象-多线程
 */
class BlockingItem<T> {
    private val lock: Lock = ReentrantLock()
    private val notEmpty: Condition = lock.newCondition()

    /**
     * Volatile so that peek can read it without the lock. peek never clears it.
     */
    @Volatile
    private var item: T? = null

    /**
     * 放置数据，并且唤醒等待的线程
     */
    fun put(x: T?) {
        lock.withLock {
            item = x
            // Putting null clears the slot without waking anyone.
            if (item != null) {
                notEmpty.signal()
            }
        }
    }

    /**
     * 获取数据
     */
    @Throws(InterruptedException::class)
    fun take(): T {
        lock.withLock {
            while (item == null) {
                notEmpty.await() //在有数据放入前循环等待
            }
            return item!!.also {
                item = null
            }
        }
    }

    /**
     * 带超时功能的数据获取方法，如果到点了还没有数据写入则直接返回null
     */
    @Throws(InterruptedException::class)
    fun tryTake(waitMs: Long): T? {
        lock.withLock {
            var item = item
            while (true) {
                if (item != null) {
                    item = this.item
                    this.item = null
                    return item
                }
                // await returns false when waitMs runs out. After a wakeup that finds no value, a
                // fresh full waitMs wait starts, so the total wait can exceed waitMs.
                if (!notEmpty.await(waitMs, TimeUnit.MILLISECONDS)) break
                item = this.item
            }
            return null
        }
    }

    fun peek(): T? {
        return item
    }
}
