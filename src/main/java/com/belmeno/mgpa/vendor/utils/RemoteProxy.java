package com.belmeno.mgpa.vendor.utils;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client side of a game service's binder interface, in the form AIDL's proxies take: each call
 * writes the interface token and its arguments, and reads its reply after the exception status.
 */
public abstract class RemoteProxy implements IInterface {
    public final IBinder remote;
    public final String descriptor;

    protected RemoteProxy(IBinder remote, String descriptor) {
        this.remote = remote;
        this.descriptor = descriptor;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    /**
     * A call's data, holding the interface token.
     */
    protected final Parcel data() {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(descriptor);
        return data;
    }

    /**
     * Makes the call; the reply is read by the reader, which may be null for a call with no result.
     */
    protected final <T> T call(int code, Parcel data, Reader<T> reader) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            remote.transact(code, data, reply, 0);
            reply.readException();
            return reader == null ? null : reader.read(reply);
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    protected interface Reader<T> {
        T read(Parcel reply);
    }

    protected static final Reader<String> STRING = new Reader<String>() {
        @Override
        public String read(Parcel reply) {
            return reply.readString();
        }
    };

    protected static final Reader<Integer> INT = new Reader<Integer>() {
        @Override
        public Integer read(Parcel reply) {
            return reply.readInt();
        }
    };
}
