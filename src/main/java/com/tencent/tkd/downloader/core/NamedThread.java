/*
 * A thread that names itself from a shared counter as it starts, then runs the wrapped task.
 */
package com.tencent.tkd.downloader.core;

final class NamedThread extends Thread {
    final Runnable runnable;

    NamedThread(Runnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public final void run() {
        try {
            // Numbers follow the order in which threads start running.
            setName("down-pool-" + DownloadPool.sThreadCounter.incrementAndGet());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (runnable != null) {
            runnable.run();
        }
    }
}
