package com.tencent.gcloud.gpm.gem.base.utils;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * A float updated atomically, stored as its int bits.
 */
public class AtomicFloat {
    private final AtomicInteger mBits;

    public AtomicFloat(float value) {
        mBits = new AtomicInteger(Float.floatToIntBits(value));
    }

    public float get() {
        return Float.intBitsToFloat(mBits.get());
    }

    public boolean compareAndSet(float expect, float update) {
        return mBits.compareAndSet(Float.floatToIntBits(expect), Float.floatToIntBits(update));
    }
}
