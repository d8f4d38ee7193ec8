package com.belmeno.mgpa.vendor.utils;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * OPPO's oiface game service, found under "oiface" in the system's service manager
 * ("com.oppo.oiface.IOIfaceService", written by hand as AIDL would).
 */
public interface IOIfaceService extends IInterface {

    /**
     * Registers the client binder the service pushes its content to (OifaceService.clientCallback).
     */
    void registerClient(IBinder client) throws RemoteException;

    /**
     * The package the service sees in front.
     */
    String currentPackage() throws RemoteException;

    void updateGameInfo(String data) throws RemoteException;

    String querySystemData(String data) throws RemoteException;

    String getHardwareData() throws RemoteException;

    String getVersion() throws RemoteException;

    final class Stub {
        public static final String DESCRIPTOR = "com.oppo.oiface.IOIfaceService";
        public static final int TRANSACTION_registerClient = IBinder.FIRST_CALL_TRANSACTION;
        public static final int TRANSACTION_currentPackage = IBinder.FIRST_CALL_TRANSACTION + 1;
        public static final int TRANSACTION_updateGameInfo = IBinder.FIRST_CALL_TRANSACTION + 2;
        public static final int TRANSACTION_querySystemData = IBinder.FIRST_CALL_TRANSACTION + 3;
        public static final int TRANSACTION_getHardwareData = IBinder.FIRST_CALL_TRANSACTION + 4;
        public static final int TRANSACTION_getVersion = IBinder.FIRST_CALL_TRANSACTION + 5;

        private Stub() {
        }

        public static final class Proxy extends RemoteProxy implements IOIfaceService {

            public Proxy(IBinder remote) {
                super(remote, DESCRIPTOR);
            }

            @Override
            public void registerClient(IBinder client) throws RemoteException {
                Parcel data = data();
                data.writeStrongBinder(client);
                call(TRANSACTION_registerClient, data, null);
            }

            @Override
            public String currentPackage() throws RemoteException {
                return call(TRANSACTION_currentPackage, data(), STRING);
            }

            @Override
            public void updateGameInfo(String info) throws RemoteException {
                Parcel data = data();
                data.writeString(info);
                call(TRANSACTION_updateGameInfo, data, null);
            }

            @Override
            public String querySystemData(String request) throws RemoteException {
                Parcel data = data();
                data.writeString(request);
                return call(TRANSACTION_querySystemData, data, STRING);
            }

            @Override
            public String getHardwareData() throws RemoteException {
                return call(TRANSACTION_getHardwareData, data(), STRING);
            }

            @Override
            public String getVersion() throws RemoteException {
                return call(TRANSACTION_getVersion, data(), STRING);
            }
        }
    }
}
