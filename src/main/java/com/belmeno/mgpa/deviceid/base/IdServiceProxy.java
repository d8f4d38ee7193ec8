package com.belmeno.mgpa.deviceid.base;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.function.Function;

/**
 * Client side of a maker's id service. Each call writes the service's interface token, then its
 * arguments in order (a String as a string, an IBinder, such as a callback, as a strong binder),
 * sends them with transact, rethrows an exception the service wrote, and reads the reply. Both
 * parcels are recycled on every path.
 */
class IdServiceProxy implements IInterface {
    private final IBinder remote;
    private final String descriptor;

    IdServiceProxy(IBinder remote, String descriptor) {
        this.remote = remote;
        this.descriptor = descriptor;
    }

    /**
     * The service's own object when it lives in this process, else a proxy over its binder; a null
     * binder gives null.
     */
    static <T> T asInterface(IBinder binder, String descriptor, Class<T> type, Function<IBinder, T> proxy) {
        if (binder == null) {
            return null;
        }
        IInterface local = binder.queryLocalInterface(descriptor);
        return type.isInstance(local) ? type.cast(local) : proxy.apply(binder);
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    String readString(int code, Object... args) throws RemoteException {
        return call(code, args, Parcel::readString);
    }

    int readInt(int code) throws RemoteException {
        return call(code, new Object[0], Parcel::readInt);
    }

    /** For a call whose answer comes later, through a callback it hands over. */
    void send(int code, Object... args) throws RemoteException {
        call(code, args, reply -> null);
    }

    private <T> T call(int code, Object[] args, Function<Parcel, T> readResult) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(descriptor);
            for (Object arg : args) {
                if (arg instanceof IBinder) {
                    data.writeStrongBinder((IBinder) arg);
                } else {
                    data.writeString((String) arg);
                }
            }
            remote.transact(code, data, reply, 0);
            reply.readException();
            return readResult.apply(reply);
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
