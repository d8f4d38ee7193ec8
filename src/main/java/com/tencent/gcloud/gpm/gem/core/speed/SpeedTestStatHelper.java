/*
 * Accumulates delay results under a write lock. Every result goes into one list and sum, with
 * failures counted as the timeout. Only results below the timeout go into a second list and sum.
 * Both lists start as the shared empty list and are replaced on their first add. The read lock is
 * left open to the package for readers.
 */
package com.tencent.gcloud.gpm.gem.core.speed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * 处理测速结果的统计逻辑
 */
class SpeedTestStatHelper implements IOnGetDelayListener {
    private final ReentrantReadWriteLock mReadWriteLock = new ReentrantReadWriteLock();
    final ReentrantReadWriteLock.ReadLock mReadLock = mReadWriteLock.readLock();
    final ReentrantReadWriteLock.WriteLock mWriteLock = mReadWriteLock.writeLock();
    List<Short> mSpeedTestResultList = Collections.emptyList();
    List<Short> mDelayList = Collections.emptyList();
    long mSpeedTestResultSum = 0;
    long mDelaySum = 0;
    
    /** 超时时间 */
    private int mTimeout;

    SpeedTestStatHelper(int timeout) {
        mTimeout = timeout;
    }

    @Override
    public void onGetDelay(short delay) {
        if (ISpeedTester.GET_DELAY_FAILED == delay) {
            // For example, with a timeout of 500, the results 120, -1 and 700 give a result sum of
            // 1320 and a delay sum of 120.
            delay = (short) mTimeout;
        }

        Short delayObj = delay;

        try {
            mWriteLock.lock();
            // Compared by identity with the shared immutable empty list, which must be swapped for
            // a real list before anything is added.
            if (mSpeedTestResultList == Collections.<Short>emptyList()) {
                mSpeedTestResultList = new ArrayList<Short>();
            }
            mSpeedTestResultList.add(delayObj);
            mSpeedTestResultSum += delay;
            // A failure already became the timeout above, so it fails the below-timeout test and
            // stays out of the delay list.
            if (delay != ISpeedTester.GET_DELAY_FAILED && delay < mTimeout) {
                if (mDelayList == Collections.<Short>emptyList()) {
                    mDelayList = new ArrayList<Short>();
                }
                mDelayList.add(delayObj);
                mDelaySum += delay;
            }
        } finally {
            mWriteLock.unlock();
        }

    }
}
