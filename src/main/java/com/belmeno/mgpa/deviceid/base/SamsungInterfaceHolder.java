package com.belmeno.mgpa.deviceid.base;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Reaches Samsung's device id service (com.samsung.android.deviceidservice) through the binder it
 * hands back.
 */
final class SamsungInterfaceHolder {
    static final SamsungInterfaceHolder holder = new SamsungInterfaceHolder();
    private static final String DESCRIPTOR = "com.samsung.android.deviceidservice.IDeviceIdService";

    interface DeviceIdService extends IInterface {
        String getOaid() throws RemoteException;
    }

    DeviceIdService asInterface(IBinder binder) {
        return IdServiceProxy.asInterface(binder, DESCRIPTOR, DeviceIdService.class, DeviceIdProxy::new);
    }

    static final class DeviceIdProxy extends IdServiceProxy implements DeviceIdService {
        DeviceIdProxy(IBinder remote) {
            super(remote, DESCRIPTOR);
        }

        @Override
        public String getOaid() throws RemoteException {
            return readString(1);
        }
    }
}
