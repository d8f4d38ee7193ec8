/*
 * Wraps a task so that any Throwable it throws, Errors included, is logged and swallowed instead
 * of ending the thread that runs it.
 */
package com.tencent.tdm.qimei.thread;

import com.tencent.qimei.log.Logger;

public final class SafeRunnable implements Runnable {
    public final Runnable task;

    public SafeRunnable(Runnable runnable) {
        this.task = runnable;
    }

    @Override
    public void run() {
        try {
            this.task.run();
        } catch (Throwable e) {
            Logger.log(e.toString());
        }

    }
}
