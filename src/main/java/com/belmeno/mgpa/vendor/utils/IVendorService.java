package com.belmeno.mgpa.vendor.utils;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The phone's TGPA game service (binder interface ITGPAServer, written by hand as AIDL would). Its
 * protocol v1 ("com.tencent.tgpa.v1_0.ITGPAServer") and the vendor SDK's v2
 * ("com.belmeno.mgpa.vendorsdk.v2_0.ITGPAServer") share the calls and differ in the descriptor.
 */
public interface IVendorService extends IInterface {

    /**
     * 0 supported, 1 the game is not authorised, -1 not supported.
     */
    int getSupportState() throws RemoteException;

    /**
     * The strategy-support report, as JSON.
     */
    String getSupportStrategy() throws RemoteException;

    void registerCallback(SystemCallback2 callback) throws RemoteException;

    void updateGameInfo(String json) throws RemoteException;

    String getSystemData(int key, String data) throws RemoteException;

    void setForeground(boolean foreground) throws RemoteException;

    int getInterfaceVersion() throws RemoteException;

    /**
     * Hands the service a binder that stands for this client while it lives.
     */
    void registerToken(IBinder token) throws RemoteException;

    final class VendorServiceDescriptor {
        /**
         * Descriptor of the service being connected. A Proxy keeps the one set when it is made.
         */
        public static volatile String descriptor = "com.tencent.tgpa.v1_0.ITGPAServer";

        public static final int TRANSACTION_getSupportState = IBinder.FIRST_CALL_TRANSACTION;
        public static final int TRANSACTION_getSupportStrategy = IBinder.FIRST_CALL_TRANSACTION + 1;
        public static final int TRANSACTION_registerCallback = IBinder.FIRST_CALL_TRANSACTION + 2;
        public static final int TRANSACTION_updateGameInfo = IBinder.FIRST_CALL_TRANSACTION + 3;
        public static final int TRANSACTION_getSystemData = IBinder.FIRST_CALL_TRANSACTION + 4;
        public static final int TRANSACTION_setForeground = IBinder.FIRST_CALL_TRANSACTION + 5;
        public static final int TRANSACTION_getInterfaceVersion = IBinder.FIRST_CALL_TRANSACTION + 6;
        public static final int TRANSACTION_registerToken = IBinder.FIRST_CALL_TRANSACTION + 7;

        private VendorServiceDescriptor() {
        }

        public static final class Proxy extends RemoteProxy implements IVendorService {

            public Proxy(IBinder remote) {
                super(remote, VendorServiceDescriptor.descriptor);
            }

            @Override
            public int getSupportState() throws RemoteException {
                return call(TRANSACTION_getSupportState, data(), INT);
            }

            @Override
            public String getSupportStrategy() throws RemoteException {
                return call(TRANSACTION_getSupportStrategy, data(), STRING);
            }

            @Override
            public void registerCallback(SystemCallback2 callback) throws RemoteException {
                Parcel data = data();
                data.writeStrongBinder(callback == null ? null : callback.asBinder());
                call(TRANSACTION_registerCallback, data, null);
            }

            @Override
            public void updateGameInfo(String json) throws RemoteException {
                Parcel data = data();
                data.writeString(json);
                call(TRANSACTION_updateGameInfo, data, null);
            }

            @Override
            public String getSystemData(int key, String value) throws RemoteException {
                Parcel data = data();
                data.writeInt(key);
                data.writeString(value);
                return call(TRANSACTION_getSystemData, data, STRING);
            }

            @Override
            public void setForeground(boolean foreground) throws RemoteException {
                Parcel data = data();
                data.writeInt(foreground ? 1 : 0);
                call(TRANSACTION_setForeground, data, null);
            }

            @Override
            public int getInterfaceVersion() throws RemoteException {
                return call(TRANSACTION_getInterfaceVersion, data(), INT);
            }

            @Override
            public void registerToken(IBinder token) throws RemoteException {
                Parcel data = data();
                data.writeStrongBinder(token);
                call(TRANSACTION_registerToken, data, null);
            }
        }
    }
}
