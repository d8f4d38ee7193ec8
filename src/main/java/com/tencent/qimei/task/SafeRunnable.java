/*
 * Wraps a Runnable so that any Throwable it throws is logged as text and swallowed instead of
 * ending the running thread.
 */
package com.tencent.qimei.task;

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
