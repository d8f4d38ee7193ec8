package com.tencent.ams.fusion.service.splash.select;

import com.tencent.ams.fusion.service.splash.model.SplashOrder;

/**
 * The result of an order selection: the order chosen, or the fail bits of why none was.
 */
public class SelectOrderResponse {

    private final SplashOrder mSplashOrder;
    private final int mRawFailReason;

    public SelectOrderResponse(SplashOrder splashOrder, int rawFailReason) {
        mSplashOrder = splashOrder;
        mRawFailReason = rawFailReason;
    }

    public SplashOrder getSplashOrder() {
        return mSplashOrder;
    }

    /** 0 when an order was chosen, otherwise the fail bits. */
    public int getRawFailReason() {
        return mRawFailReason;
    }
}
