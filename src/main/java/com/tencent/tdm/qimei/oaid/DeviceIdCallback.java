package com.tencent.tdm.qimei.oaid;

import android.content.Context;

import com.tencent.tdm.oaid2.VendorManager;

/**
 * One vendor's OAID source. Results go to the VendorManager given in init.
 */
public interface DeviceIdCallback {
    void init(Context context, VendorManager manager);

    void start();

    void stop();

    boolean isSupported();

    void reset();
}
