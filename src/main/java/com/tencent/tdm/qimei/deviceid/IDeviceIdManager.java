/*
 * Empty interface for the device id service; DeviceIdProxy implements it with raw transactions.
 */
package com.tencent.tdm.qimei.deviceid;

import android.os.IInterface;

public interface IDeviceIdManager extends IInterface {
}
