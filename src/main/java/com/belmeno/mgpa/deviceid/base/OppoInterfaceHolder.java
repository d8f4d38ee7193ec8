package com.belmeno.mgpa.deviceid.base;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Reaches OPPO's open id service (com.heytap.openid) through the binder it hands back.
 */
final class OppoInterfaceHolder {
    static final OppoInterfaceHolder holder = new OppoInterfaceHolder();
    private static final String DESCRIPTOR = "com.heytap.openid.IOpenID";

    interface OpenIdService extends IInterface {
        /**
         * The service checks the caller's package and signing-certificate SHA-1 before it answers
         * with the id of the given type.
         */
        String getOuid(String packageName, String signatureSha1, String type) throws RemoteException;
    }

    OpenIdService asInterface(IBinder binder) {
        return IdServiceProxy.asInterface(binder, DESCRIPTOR, OpenIdService.class, OpenIdProxy::new);
    }

    static final class OpenIdProxy extends IdServiceProxy implements OpenIdService {
        OpenIdProxy(IBinder remote) {
            super(remote, DESCRIPTOR);
        }

        @Override
        public String getOuid(String packageName, String signatureSha1, String type) throws RemoteException {
            return readString(1, packageName, signatureSha1, type);
        }
    }
}
