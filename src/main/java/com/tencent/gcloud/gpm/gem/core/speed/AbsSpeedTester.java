/*
 * Base class for delay testers. getDelay runs the subclass's getDelayInternal and hands each
 * result, failures included, to the registered listener before returning it.
 */
package com.tencent.gcloud.gpm.gem.core.speed;

import java.net.InetAddress;

/**
 * 测速依赖模块的抽象基类
 */
abstract class AbsSpeedTester implements ISpeedTester {

    private IOnGetDelayListener mOnGetDelayListener;

    protected long getCurrentTimeMills() {
        // Monotonic nanoseconds turned into milliseconds; for example, 2500000000 ns becomes 2500.
        return System.nanoTime() / (1000 * 1000);
    }

    @Override
    public void setOnDelayListener(IOnGetDelayListener onGetDelayListener) {
        // Only one listener is kept; a new one replaces the old, and null stops notification.
        mOnGetDelayListener = onGetDelayListener;
    }

    @Override
    public short getDelay(InetAddress ip, int port, int timeoutMills) {
        short delay = getDelayInternal(ip, port, timeoutMills);
        if (mOnGetDelayListener != null) {
            mOnGetDelayListener.onGetDelay(delay);
        }
        return delay;
    }

    protected abstract short getDelayInternal(InetAddress ip, int port, int timeoutMills);
}
