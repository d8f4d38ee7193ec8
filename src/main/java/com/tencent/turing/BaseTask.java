package com.tencent.turing;

/**
 * A unit of work for a worker thread: run calls doRun and hands anything it throws to
 * handleCatchException.
 */
public abstract class BaseTask implements Runnable {
    public abstract void doRun();

    public void handleCatchException(Throwable t) {
    }

    @Override
    public final void run() {
        try {
            doRun();
        } catch (Throwable t) {
            handleCatchException(t);
        }
    }
}
