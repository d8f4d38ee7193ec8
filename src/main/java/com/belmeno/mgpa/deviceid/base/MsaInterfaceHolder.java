package com.belmeno.mgpa.deviceid.base;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Reaches the MSA id service (com.mdid.msa) through the binder it hands back.
 */
final class MsaInterfaceHolder {
    static final MsaInterfaceHolder holder = new MsaInterfaceHolder();
    private static final String DESCRIPTOR = "com.bun.lib.MsaIdInterface";

    interface MsaIdService extends IInterface {
        String getOaid() throws RemoteException;
    }

    MsaIdService asInterface(IBinder binder) {
        return IdServiceProxy.asInterface(binder, DESCRIPTOR, MsaIdService.class, MsaIdProxy::new);
    }

    static final class MsaIdProxy extends IdServiceProxy implements MsaIdService {
        MsaIdProxy(IBinder remote) {
            super(remote, DESCRIPTOR);
        }

        @Override
        public String getOaid() throws RemoteException {
            return readString(3);
        }
    }
}
