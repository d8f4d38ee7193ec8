/*
 * A hand-written binder stub for the ICosaSdkCallback descriptor. It answers the interface query
 * with that descriptor, and for transaction 1 it reads one string and passes it to the content
 * callback of its outer object. Transaction 1 casts this to CosaCallback, so a subclass must be a
 * CosaCallback for that path to work.
 */
package com.belmeno.mgpa.vendor.utils;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * COSA 系统信息回调 stub
 *
 */
public abstract class CosaSdkCallbackStub extends Binder implements IInterface {
    public CosaSdkCallbackStub() {
        this.attachInterface(this, "com.oplus.cosa.gamemanagersdk.ICosaSdkCallback");
    }

    @Override
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException {
        switch (code) {
            case INTERFACE_TRANSACTION:
                reply.writeString("com.oplus.cosa.gamemanagersdk.ICosaSdkCallback");
                return true;
            case 1:
                // 系统信息回调
                data.enforceInterface("com.oplus.cosa.gamemanagersdk.ICosaSdkCallback");
                String systemInfo = data.readString();
                final ContentCallback cb = ((CosaCallback) this).outer.callback;
                if (null != cb) {
                    cb.onContent(systemInfo);
                }
                reply.writeNoException();
                return true;
            default:
                return super.onTransact(code, data, reply, flags);
        }
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }
}
