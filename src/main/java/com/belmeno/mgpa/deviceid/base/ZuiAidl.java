package com.belmeno.mgpa.deviceid.base;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * ZUI's device id service (com.zui.deviceidservice).
 */
public interface ZuiAidl extends IInterface {
    String getOaid() throws RemoteException;

    abstract class ZuiAidlStub extends Binder implements ZuiAidl {
        static final String DESCRIPTOR = "com.zui.deviceidservice.IDeviceidInterface";

        public static ZuiAidl asInterface(IBinder binder) {
            return IdServiceProxy.asInterface(binder, DESCRIPTOR, ZuiAidl.class, ZuiAidlProxy::new);
        }

        static final class ZuiAidlProxy extends IdServiceProxy implements ZuiAidl {
            ZuiAidlProxy(IBinder remote) {
                super(remote, DESCRIPTOR);
            }

            @Override
            public String getOaid() throws RemoteException {
                return readString(1);
            }
        }
    }
}
