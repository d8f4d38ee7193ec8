package com.belmeno.mgpa.deviceid.base;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Honor's OAID service (com.hihonor.id, action com.hihonor.id.HnOaIdService). It answers through
 * the callback it is handed, not in the reply.
 */
public final class HonorAidl {
    static final String DESCRIPTOR = "com.hihonor.cloudservice.oaid.IOAIDService";

    public interface OaidService extends IInterface {
        void registerCallback(HonorCallback callback) throws RemoteException;
    }

    private HonorAidl() {
    }

    public static OaidService asInterface(IBinder binder) {
        return IdServiceProxy.asInterface(binder, DESCRIPTOR, OaidService.class, OaidServiceProxy::new);
    }

    static final class OaidServiceProxy extends IdServiceProxy implements OaidService {
        OaidServiceProxy(IBinder remote) {
            super(remote, DESCRIPTOR);
        }

        @Override
        public void registerCallback(HonorCallback callback) throws RemoteException {
            send(2, callback.asBinder());
        }
    }
}
