package com.tencent.qimei.coolpad;

import android.os.IInterface;

/**
 * The Coolpad device id service as seen from this side of the binder.
 */
public interface DeviceIdManager extends IInterface {
}
