/*
 * Defines a Binder callback interface that reports fast-switch info updates and the death of the
 * native service. On the receiving side, the stub's onTransact checks the interface token, reads
 * an optional FastSwitchInfo and passes it to the callback methods that a subclass implements.
 * asInterface returns the local object when the binder lives in this process and otherwise wraps
 * the binder in a proxy. A static default implementation can be registered once through the stub.
 */
package com.mediatek.networkpolicymanager.sdk.fastswitch;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface FastSwitchListener extends IInterface {

    /**
     * @param info parcelled FastSwitchInfo
     */
    void onFastSwitchInfoNotify(FastSwitchInfo info);

    /**
     * Dead call back for service crash
     */
    void onNativeFastSwitchServiceDied();

    public static abstract class FastSwitchListenerStub extends Binder implements FastSwitchListener {
        /**
         * Both ends must use this same string: enforceInterface rejects any parcel whose interface
         * token differs.
         */
        private static final String DESCRIPTOR = "com.mediatek.networkpolicymanager.fastswitch.IFastSwitchListener";
        /**
         * The caller and the stub must agree on these codes, or calls are sent to the wrong
         * callback.
         */
        static final int TRANSACTION_onFastSwitchInfoNotify = 1;
        static final int TRANSACTION_onNativeFastSwitchServiceDied = 2;

        public FastSwitchListenerStub() {
            // Registering under the descriptor lets queryLocalInterface return this object, so
            // in-process callers skip the proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static FastSwitchListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof FastSwitchListener) {
                return (FastSwitchListener) iin;
            }
            return new FastSwitchListenerProxy(obj);
        }

        public static FastSwitchListener getDefaultImpl() {
            return FastSwitchListenerProxy.defaultImpl;
        }

        /**
         * Only the first non-null value is stored. A null argument returns false and stores
         * nothing, and any call after a value is set throws.
         */
        public static boolean setDefaultImpl(FastSwitchListener defaultImpl) {
            if (FastSwitchListenerProxy.defaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (defaultImpl != null) {
                FastSwitchListenerProxy.defaultImpl = defaultImpl;
                return true;
            } else {
                return false;
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flag) throws RemoteException {
            FastSwitchInfo _arg0;
            switch (code) {
                case TRANSACTION_onFastSwitchInfoNotify /*1*/:
                    data.enforceInterface(DESCRIPTOR);
                    // A leading int marks whether a parcel follows: zero means the callback
                    // receives null.
                    if (data.readInt() != 0) {
                        _arg0 = FastSwitchInfo.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    onFastSwitchInfoNotify(_arg0);
                    return true;
                case TRANSACTION_onNativeFastSwitchServiceDied /*2*/:
                    data.enforceInterface(DESCRIPTOR);
                    onNativeFastSwitchServiceDied();
                    return true;
                // For an interface query, the stub replies with the descriptor so that the caller
                // can learn which interface this binder serves.
                case 1598968902:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    // Codes not listed above go to Binder's own handling.
                    return super.onTransact(code, data, reply, flag);
            }
        }

        public static final class FastSwitchListenerProxy implements FastSwitchListener {
            /**
             * This static slot is shared by getDefaultImpl and setDefaultImpl.
             */
            public static FastSwitchListener defaultImpl;
            public final IBinder remote;

            @Override
            public void onFastSwitchInfoNotify(FastSwitchInfo fastSwitchInfo) {

            }

            @Override
            public void onNativeFastSwitchServiceDied() {

            }

            public FastSwitchListenerProxy(IBinder remote2) {
                this.remote = remote2;
            }

            @Override
            public final IBinder asBinder() {
                // Returns the remote binder that the proxy wraps, not the proxy itself.
                return this.remote;
            }
        }
    }
}
