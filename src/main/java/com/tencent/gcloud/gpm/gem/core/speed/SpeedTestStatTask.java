package com.tencent.gcloud.gpm.gem.core.speed;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * One delay probe per run, collected for the game report.
 */
public class SpeedTestStatTask extends SpeedTestStatHelper implements Runnable {
    /**
     * Placeholder for "no task"; never valid.
     */
    public static final SpeedTestStatTask HAVE_NOT_STARTED = new SpeedTestStatTask(null, null, 0, 0);

    private final ISpeedTester mTester;
    private final InetAddress mAddress;
    private final int mPort;
    private final int mTimeout;
    private volatile boolean mReleased = false;

    SpeedTestStatTask(ISpeedTester tester, InetAddress address, int port, int timeout) {
        super(timeout);
        mTester = tester;
        mAddress = address;
        mPort = port;
        mTimeout = timeout;
        if (tester != null) {
            tester.setOnDelayListener(this);
        }
    }

    public static boolean isTaskValid(SpeedTestStatTask task) {
        return task != null && task != HAVE_NOT_STARTED && task.mTester != null && !task.mReleased;
    }

    @Override
    public void run() {
        if (isTaskValid(this)) {
            mTester.getDelay(mAddress, mPort, mTimeout);
        }
    }

    public void release() {
        mReleased = true;
        if (mTester != null) {
            mTester.release();
        }
    }

    /**
     * Every probe, failures counted as the timeout.
     */
    public List<Short> getSpeedTestResultList() {
        mReadLock.lock();
        try {
            return new ArrayList<>(mSpeedTestResultList);
        } finally {
            mReadLock.unlock();
        }
    }

    /**
     * Probes answered within the timeout.
     */
    public List<Short> getDelayList() {
        mReadLock.lock();
        try {
            return new ArrayList<>(mDelayList);
        } finally {
            mReadLock.unlock();
        }
    }

    /**
     * Average of the answered probes in ms, -1 when none answered.
     */
    public int getCurAvgDelay() {
        mReadLock.lock();
        try {
            return mDelayList.isEmpty() ? -1 : (int) (mDelaySum / mDelayList.size());
        } finally {
            mReadLock.unlock();
        }
    }
}
