/*
 * Abstract Binder base for a service-side IDeviceIdManager; it declares only transactionBase.
 */
package com.tencent.tdm.qimei.deviceid;

import android.os.Binder;

public abstract class DeviceIdStub extends Binder implements IDeviceIdManager {

    public static final int transactionBase = 0;

}
