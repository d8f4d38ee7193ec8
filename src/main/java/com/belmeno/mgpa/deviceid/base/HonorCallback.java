package com.belmeno.mgpa.deviceid.base;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Callback that Honor's OAID service calls with its result.
 */
public interface HonorCallback extends IInterface {
    void onEvent(int eventType, long blockIncrement, boolean canceled, float progress, double rate, String msg)
            throws RemoteException;

    /** errorCode 0 is success; the OAID is then in supInf under "oa_id_flag". */
    void onResult(int errorCode, Bundle supInf) throws RemoteException;

    abstract class HonorCallbackStub extends Binder implements HonorCallback {
        static final String DESCRIPTOR = "com.hihonor.cloudservice.oaid.IOAIDCallBack";
        static final int TRANSACTION_onEvent = 1;
        static final int TRANSACTION_onResult = 2;

        public HonorCallbackStub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * A Bundle is preceded by an int flag, 0 meaning null; a boolean travels as an int.
         */
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_onEvent:
                    data.enforceInterface(DESCRIPTOR);
                    onEvent(data.readInt(), data.readLong(), data.readInt() != 0, data.readFloat(),
                            data.readDouble(), data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onResult:
                    data.enforceInterface(DESCRIPTOR);
                    int errorCode = data.readInt();
                    Bundle supInf = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                    onResult(errorCode, supInf);
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
