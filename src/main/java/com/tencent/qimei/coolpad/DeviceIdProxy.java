/*
 * Client-side Binder proxy that calls the remote device-ID service through hand-built parcel
 * transactions. Each getter writes the interface token and the caller's package name, sends a
 * numbered transaction, and reads back one string. It returns null when the call throws
 * RemoteException. Both parcels are recycled in the finally block on every path, including when
 * readException propagates a runtime exception.
 */
package com.tencent.qimei.coolpad;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class DeviceIdProxy implements DeviceIdManager {
    public final IBinder mRemote;

    public DeviceIdProxy(IBinder remote) {
        mRemote = remote;
    }

    @Override
    public IBinder asBinder() {
        return null;
    }

    public String getOaid(String pkgName) {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        String _result;
        try {
            _data.writeInterfaceToken("com.coolpad.deviceidsupport.IDeviceIdManager");
            _data.writeString(pkgName);
            // Flag 0 makes this a synchronous two-way call that blocks until the reply parcel is
            // filled.
            mRemote.transact(4, _data, _reply, 0);
            // Rethrows any exception the service wrote into the reply before the result string is
            // read.
            _reply.readException();
            _result = _reply.readString();
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    public String getVaid(String pkgName) {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        String _result;
        try {
            _data.writeInterfaceToken("com.coolpad.deviceidsupport.IDeviceIdManager");
            _data.writeString(pkgName);
            mRemote.transact(2, _data, _reply, 0);
            // Same reply handling as getOaid: a remote exception surfaces here, before the string
            // is read.
            _reply.readException();
            _result = _reply.readString();
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }
}
