package com.belmeno.tgpa.bgdownload;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the pre-download service (PreDownloadService) for outside apps: start with a
 * JSON config, pause, delete files, ask for the file info, (un)register the event callback, and the
 * interface version. Results come back through IPreDownloadCallback.
 */
public interface IBgPreDownloadServer extends IInterface {

    void startPreDownload(String params) throws RemoteException;

    void pausePreDownload() throws RemoteException;

    void deletePreDownloadFiles(String[] fileNames) throws RemoteException;

    void getPreDownloadFilesInfo() throws RemoteException;

    void registerPreDownloadEventCallback(IPreDownloadCallback callback) throws RemoteException;

    void unregisterPreDownloadEventCallback() throws RemoteException;

    int getVersion() throws RemoteException;

    abstract class Stub extends Binder implements IBgPreDownloadServer {
        private static final String DESCRIPTOR = "com.belmeno.tgpa.bgdownload.IBgPreDownloadServer";
        static final int TRANSACTION_startPreDownload = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_pausePreDownload = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_deletePreDownloadFiles = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_getPreDownloadFilesInfo = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_registerPreDownloadEventCallback = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_unregisterPreDownloadEventCallback = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_getVersion = IBinder.FIRST_CALL_TRANSACTION + 6;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /** The local object for a binder of this process, otherwise a Proxy; null for null. */
        public static IBgPreDownloadServer asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IBgPreDownloadServer) {
                return (IBgPreDownloadServer) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code < TRANSACTION_startPreDownload || code > TRANSACTION_getVersion) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_startPreDownload:
                    startPreDownload(data.readString());
                    break;
                case TRANSACTION_pausePreDownload:
                    pausePreDownload();
                    break;
                case TRANSACTION_deletePreDownloadFiles:
                    deletePreDownloadFiles(data.createStringArray());
                    break;
                case TRANSACTION_getPreDownloadFilesInfo:
                    getPreDownloadFilesInfo();
                    break;
                case TRANSACTION_registerPreDownloadEventCallback:
                    registerPreDownloadEventCallback(IPreDownloadCallback.Stub.asInterface(data.readStrongBinder()));
                    break;
                case TRANSACTION_unregisterPreDownloadEventCallback:
                    unregisterPreDownloadEventCallback();
                    break;
                default:
                    int version = getVersion();
                    reply.writeNoException();
                    reply.writeInt(version);
                    return true;
            }
            reply.writeNoException();
            return true;
        }

        private static class Proxy implements IBgPreDownloadServer {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /** Sends one call and waits for its reply; the caller reads the reply after the exception check. */
            private Parcel call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    mRemote.transact(code, data, reply, 0);
                    reply.readException();
                    return reply;
                } catch (RemoteException | RuntimeException e) {
                    reply.recycle();
                    throw e;
                } finally {
                    data.recycle();
                }
            }

            private static Parcel request() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            @Override
            public void startPreDownload(String params) throws RemoteException {
                Parcel data = request();
                data.writeString(params);
                call(TRANSACTION_startPreDownload, data).recycle();
            }

            @Override
            public void pausePreDownload() throws RemoteException {
                call(TRANSACTION_pausePreDownload, request()).recycle();
            }

            @Override
            public void deletePreDownloadFiles(String[] fileNames) throws RemoteException {
                Parcel data = request();
                data.writeStringArray(fileNames);
                call(TRANSACTION_deletePreDownloadFiles, data).recycle();
            }

            @Override
            public void getPreDownloadFilesInfo() throws RemoteException {
                call(TRANSACTION_getPreDownloadFilesInfo, request()).recycle();
            }

            @Override
            public void registerPreDownloadEventCallback(IPreDownloadCallback callback) throws RemoteException {
                Parcel data = request();
                data.writeStrongBinder(callback == null ? null : callback.asBinder());
                call(TRANSACTION_registerPreDownloadEventCallback, data).recycle();
            }

            @Override
            public void unregisterPreDownloadEventCallback() throws RemoteException {
                call(TRANSACTION_unregisterPreDownloadEventCallback, request()).recycle();
            }

            @Override
            public int getVersion() throws RemoteException {
                Parcel reply = call(TRANSACTION_getVersion, request());
                try {
                    return reply.readInt();
                } finally {
                    reply.recycle();
                }
            }
        }
    }
}
