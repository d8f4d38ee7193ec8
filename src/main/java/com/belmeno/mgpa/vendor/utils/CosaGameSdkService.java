package com.belmeno.mgpa.vendor.utils;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * OPPO's COSA game service ("com.oplus.cosa.gamemanagersdk.ICosaGameSdkService", written by hand
 * as AIDL would).
 */
public interface CosaGameSdkService extends IInterface {

    /**
     * Registers the callback the service pushes its content to; true once it is accepted.
     */
    boolean registerCallback(CosaSdkCallbackStub callback) throws RemoteException;

    void updateGameInfo(String data) throws RemoteException;

    String querySystemData(String data) throws RemoteException;

    /**
     * Asks the service to start pushing content to the registered callback.
     */
    void setCallback() throws RemoteException;

    String getHardwareData() throws RemoteException;

    String getVersion() throws RemoteException;

    final class CosaGameSdkStub {
        public static final String DESCRIPTOR = "com.oplus.cosa.gamemanagersdk.ICosaGameSdkService";
        public static final int TRANSACTION_registerCallback = IBinder.FIRST_CALL_TRANSACTION;
        public static final int TRANSACTION_updateGameInfo = IBinder.FIRST_CALL_TRANSACTION + 1;
        public static final int TRANSACTION_querySystemData = IBinder.FIRST_CALL_TRANSACTION + 2;
        public static final int TRANSACTION_setCallback = IBinder.FIRST_CALL_TRANSACTION + 3;
        public static final int TRANSACTION_getHardwareData = IBinder.FIRST_CALL_TRANSACTION + 4;
        public static final int TRANSACTION_getVersion = IBinder.FIRST_CALL_TRANSACTION + 5;

        private CosaGameSdkStub() {
        }

        public static final class Proxy extends RemoteProxy implements CosaGameSdkService {

            public Proxy(IBinder remote) {
                super(remote, DESCRIPTOR);
            }

            @Override
            public boolean registerCallback(CosaSdkCallbackStub callback) throws RemoteException {
                Parcel data = data();
                data.writeStrongBinder(callback);
                return call(TRANSACTION_registerCallback, data, INT) != 0;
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
            public void setCallback() throws RemoteException {
                call(TRANSACTION_setCallback, data(), null);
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
