package com.belmeno.mgpa.deviceid.base;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Huawei's open device id service (action com.uodis.opendevice.OPENIDS_SERVICE).
 */
public interface HuaweiAidl extends IInterface {
    String getOaid() throws RemoteException;

    /** Whether the user limited ad tracking; sent as an int, nonzero meaning limited. */
    boolean isLimited() throws RemoteException;

    abstract class HuaweiAidlStub extends Binder implements HuaweiAidl {
        static final String DESCRIPTOR = "com.uodis.opendevice.aidl.OpenDeviceIdentifierService";

        public static HuaweiAidl asInterface(IBinder binder) {
            return IdServiceProxy.asInterface(binder, DESCRIPTOR, HuaweiAidl.class, HuaweiAidlProxy::new);
        }

        static final class HuaweiAidlProxy extends IdServiceProxy implements HuaweiAidl {
            HuaweiAidlProxy(IBinder remote) {
                super(remote, DESCRIPTOR);
            }

            @Override
            public String getOaid() throws RemoteException {
                return readString(1);
            }

            @Override
            public boolean isLimited() throws RemoteException {
                return readInt(2) != 0;
            }
        }
    }
}
