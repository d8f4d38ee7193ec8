package com.belmeno.mgpa.vendor.utils;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The callback the phone's TGPA game service reports system events through, as (type, value)
 * (binder interface ICallBack, written by hand as AIDL would).
 */
public interface SystemCallback2 extends IInterface {

    void systemCallBack(String type, String value) throws RemoteException;

    abstract class Stub extends Binder implements SystemCallback2 {
        public static final int TRANSACTION_systemCallBack = IBinder.FIRST_CALL_TRANSACTION;

        private final String descriptor;

        /**
         * A callback for the service being connected: "...ITGPAServer" takes "...ICallBack" of the
         * same package.
         */
        protected Stub() {
            descriptor = IVendorService.VendorServiceDescriptor.descriptor.replace(".ITGPAServer", ".ICallBack");
            attachInterface(this, descriptor);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != TRANSACTION_systemCallBack) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(descriptor);
            systemCallBack(data.readString(), data.readString());
            if (reply != null) {
                reply.writeNoException();
            }
            return true;
        }
    }
}
