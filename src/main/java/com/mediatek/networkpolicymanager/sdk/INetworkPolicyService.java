/*
 * Carries calls from a client to a policy service over Binder: a version query for a package name,
 * booster configuration, registration of a fast-switch listener, and two forms of fast-switch
 * configuration. Proxy marshals each call into a Parcel after the interface token, and
 * Stub.onTransact reads the fields back in the same order before dispatching to the abstract
 * method. versionSupported, configBoosterInfo and configFastSwitchInfoWithIntResult are
 * synchronous: the caller blocks, and the receiver writes a no-exception marker followed by the
 * result. addFastSwitchListener and configFastSwitchInfo are one-way, so nothing is written to or
 * read from a reply. A static fallback set through setDefaultImpl is used only when transact
 * returns false.
 */
package com.mediatek.networkpolicymanager.sdk;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.mediatek.networkpolicymanager.sdk.booster.BoosterInfo;
import com.mediatek.networkpolicymanager.sdk.fastswitch.FastSwitchInfo;
import com.mediatek.networkpolicymanager.sdk.fastswitch.FastSwitchListener;

public interface INetworkPolicyService extends IInterface {
    abstract class Stub extends Binder implements INetworkPolicyService {
        /**
         * Proxy writes this token first on every call, and enforceInterface checks it on receipt.
         * It must match the peer's string exactly, or no call is dispatched.
         */
        private static final String DESCRIPTOR = "com.mediatek.networkpolicymanager.INetworkPolicyService";
        /**
         * The codes run from 1 to 5, and 1 equals IBinder.FIRST_CALL_TRANSACTION, so they occupy
         * the first user call codes. Each must match the peer's numbering.
         */
        static final int TRANSACTION_versionSupported = 1;
        static final int TRANSACTION_configBoosterInfo = 2;
        static final int TRANSACTION_addFastSwitchListener = 3;
        static final int TRANSACTION_configFastSwitchInfo = 4;
        static final int TRANSACTION_configFastSwitchInfoWithIntResult = 5;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an INetworkPolicyService interface,
         * generating a proxy if needed.
         */
        public static INetworkPolicyService asInterface(IBinder obj) {
            // A null binder gives null. A same-process INetworkPolicyService is returned as is,
            // and any other binder gets a fresh Proxy.
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof INetworkPolicyService))) {
                return ((INetworkPolicyService) iin);
            }
            return new Proxy(obj);
        }

        public static INetworkPolicyService getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        /**
         * One-shot, as for the listener interface: a second non-null registration throws, and a
         * null argument is ignored and returns false.
         */
        public static boolean setDefaultImpl(INetworkPolicyService impl) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {

            // Each case calls enforceInterface before reading, so a caller using a different
            // descriptor fails before any argument is consumed.
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_versionSupported:
                    data.enforceInterface(DESCRIPTOR);
                    String packageName = data.readString();
                    int resultVersion = versionSupported(packageName);
                    // The no-exception marker must come before the result. Proxy's readException
                    // consumes that header before readInt, so swapping the two writes would
                    // misread the reply.
                    reply.writeNoException();
                    reply.writeInt(resultVersion);
                    return true;
                case TRANSACTION_configBoosterInfo:
                    data.enforceInterface(DESCRIPTOR);
                    BoosterInfo boosterInfo;
                    // A zero presence flag stands for a null BoosterInfo, and no object bytes
                    // follow it.
                    if ((0 != data.readInt())) {
                        boosterInfo = BoosterInfo.CREATOR.createFromParcel(data);
                    } else {
                        boosterInfo = null;
                    }
                    boolean result = configBoosterInfo(boosterInfo);
                    reply.writeNoException();
                    // The boolean goes out as 1 or 0, and Proxy treats any non-zero int as true.
                    reply.writeInt(((result) ? (1) : (0)));
                    return true;
                case TRANSACTION_addFastSwitchListener:
                    data.enforceInterface(DESCRIPTOR);
                    FastSwitchListener listener;
                    // The listener travels as a Binder and is wrapped by
                    // FastSwitchListenerStub.asInterface before it is handed on.
                    listener = FastSwitchListener.FastSwitchListenerStub.asInterface(data.readStrongBinder());

                    Bundle listenerParams;
                    if (0 != data.readInt()) {
                        listenerParams = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        listenerParams = null;
                    }
                    // This is a one-way call, so the case returns without writing a no-exception
                    // marker or any result.
                    this.addFastSwitchListener(listener, listenerParams);
                    return true;
                case TRANSACTION_configFastSwitchInfo:
                    data.enforceInterface(DESCRIPTOR);
                    FastSwitchInfo switchInfo;
                    if (0 != data.readInt()) {
                        switchInfo = FastSwitchInfo.CREATOR.createFromParcel(data);
                    } else {
                        switchInfo = null;
                    }
                    this.configFastSwitchInfo(switchInfo);
                    return true;
                // This is the synchronous counterpart of the previous case: same argument layout,
                // but an int result is written after the no-exception marker.
                case TRANSACTION_configFastSwitchInfoWithIntResult:
                    data.enforceInterface(DESCRIPTOR);
                    FastSwitchInfo fastSwitchInfo;
                    if ((0 != data.readInt())) {
                        fastSwitchInfo = FastSwitchInfo.CREATOR.createFromParcel(data);
                    } else {
                        fastSwitchInfo = null;
                    }
                    int returnResult = configFastSwitchInfoWithIntResult(fastSwitchInfo);
                    reply.writeNoException();
                    reply.writeInt(returnResult);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        public static class Proxy implements INetworkPolicyService {
            /**
             * One fallback is shared by all Proxy instances of this interface.
             */
            public static INetworkPolicyService sDefaultImpl;
            private IBinder mRemote;

            public Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public int versionSupported(String packageName)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                // If an exception is thrown before the assignment, nothing is returned; the
                // initial 0 is only ever overwritten.
                int result = 0;
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(packageName);
                    // The fallback is used only when transact returns false and a default is set.
                    // In every other case, including a false return with no default, the reply is
                    // parsed: readException rethrows an exception the receiver recorded, and then
                    // the version int follows.
                    if (!mRemote.transact(TRANSACTION_versionSupported, data, reply, 0) && null != Stub.getDefaultImpl()) {
                        result = Stub.getDefaultImpl().versionSupported(packageName);
                    } else {
                        reply.readException();
                        result = reply.readInt();
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public boolean configBoosterInfo(BoosterInfo boosterInfo) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result = false;
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (null != boosterInfo) {
                        data.writeInt(1);
                        boosterInfo.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }

                    if (!mRemote.transact(TRANSACTION_configBoosterInfo, data, reply, 0) && null != Stub.getDefaultImpl()) {
                        result = Stub.getDefaultImpl().configBoosterInfo(boosterInfo);
                    } else {
                        reply.readException();
                        // The reply int is decoded as non-zero meaning true, matching the
                        // receiver's 1 or 0.
                        result = reply.readInt() != 0;
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public void addFastSwitchListener(FastSwitchListener listener, Bundle listenerParams) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // A null listener is sent as a null binder; otherwise its Binder identity is
                    // sent, so the receiver can call back into this process.
                    data.writeStrongBinder(((listener != null) ? (listener.asBinder()) : (null)));
                    if (null != listenerParams) {
                        data.writeInt(1);
                        listenerParams.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // FLAG_ONEWAY with a null reply means no result or remote exception comes
                    // back. After the fallback, the early return still passes through finally,
                    // which recycles the Parcel.
                    if (!mRemote.transact(TRANSACTION_addFastSwitchListener, data, null, FLAG_ONEWAY) && null != Stub.getDefaultImpl()) {
                        Stub.getDefaultImpl().addFastSwitchListener(listener,listenerParams);
                        return;
                    }
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void configFastSwitchInfo(FastSwitchInfo fastSwitchInfo) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (null != fastSwitchInfo) {
                        _data.writeInt(1);
                        fastSwitchInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Same one-way pattern as addFastSwitchListener: the fallback runs only on a
                    // false return with a default set.
                    if (!mRemote.transact(TRANSACTION_configFastSwitchInfo, _data, null, FLAG_ONEWAY) && null != Stub.getDefaultImpl()) {
                        Stub.getDefaultImpl().configFastSwitchInfo(fastSwitchInfo);
                        return;
                    }
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public int configFastSwitchInfoWithIntResult(FastSwitchInfo fastSwitchInfo) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int result = 0;
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (null != fastSwitchInfo) {
                        data.writeInt(1);
                        fastSwitchInfo.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }

                    // Same synchronous pattern as versionSupported: the fallback is used, or else
                    // readException runs and then the int result is read.
                    if (!mRemote.transact(TRANSACTION_configFastSwitchInfoWithIntResult, data, reply, 0) && null != Stub.getDefaultImpl()) {
                        result = Stub.getDefaultImpl().configFastSwitchInfoWithIntResult(fastSwitchInfo);
                    } else {
                        reply.readException();
                        result = reply.readInt();
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }
        }
    };

    /**
     * A no-op implementation: it returns false or 0 where a result is required, ignores
     * configuration and listeners, and has no Binder identity.
     */
    class Default implements INetworkPolicyService {
        @Override
        public void addFastSwitchListener(FastSwitchListener listener, Bundle listenerParams) {}

        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public boolean configBoosterInfo(BoosterInfo boosterInfo) {
            return false;
        }

        @Override
        public void configFastSwitchInfo(FastSwitchInfo fastSwitchInfo) {}

        @Override
        public int configFastSwitchInfoWithIntResult(FastSwitchInfo fastSwitchInfo) {
            return 0;
        }

        @Override
        public int versionSupported(String packageName) {
            return 0;
        }
    }

    /**
     * Every method declares RemoteException because, through Proxy, it crosses a process boundary,
     * and readException can rethrow a failure recorded by the receiver.
     */
    int versionSupported(String packageName)
            throws RemoteException;

    boolean configBoosterInfo(BoosterInfo boosterInfo)
            throws RemoteException;

    void addFastSwitchListener(FastSwitchListener listener, Bundle listenerParams) throws RemoteException;

    void configFastSwitchInfo(FastSwitchInfo fastSwitchInfo) throws RemoteException;

    int configFastSwitchInfoWithIntResult(FastSwitchInfo fastSwitchInfo) throws RemoteException;
}
