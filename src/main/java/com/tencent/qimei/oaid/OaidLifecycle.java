package com.tencent.qimei.oaid;

import android.content.Context;

import com.tencent.oaid2.VendorManager;

/**
 * One vendor's OAID source. Results go to the VendorManager given in init.
 */
public interface OaidLifecycle {
    void init(Context context, VendorManager manager);

    void start();

    boolean isAvailable();

    void stop();

    void release();
}
