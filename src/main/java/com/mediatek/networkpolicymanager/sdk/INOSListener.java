/*
 * Defines six callbacks that a sender pushes to a receiver over Binder, together with the integer
 * codes those callbacks carry. Stub is the receiving side: onTransact checks the interface token,
 * unpacks the arguments in the same order Proxy wrote them, and calls the matching abstract
 * method. Proxy is the sending side: each method writes the token, then its arguments, then fires
 * a one-way transaction, so no reply is read and the caller does not wait for the receiver. A
 * process-wide fallback registered through setDefaultImpl is called only when transact returns
 * false. Default supplies empty bodies for every callback.
 */
package com.mediatek.networkpolicymanager.sdk;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface INOSListener extends IInterface {

    int MONITOR_STATE_UNKNOWN    = 1;
    int MONITOR_STATE_NOTSTART   = 2;
    int MONITOR_STATE_RUNNING    = 3;
    int MONITOR_STATE_IDLE       = 4;
    /**
     * NUM aliases the highest state, so it is both the count of states and their inclusive upper
     * bound. A state added after IDLE needs this alias moved as well.
     */
    int MONITOR_STATE_NUM        = MONITOR_STATE_IDLE;
    /**
     * BASE is 0, one below the lowest state, so every defined state satisfies BASE < state <= NUM.
     * For example, RUNNING gives 0 < 3 <= 4.
     */
    int MONITOR_STATE_BASE       = MONITOR_STATE_UNKNOWN - 1;

    /**
     * Link-quality levels use the same layout as monitor states: consecutive values from 1, with
     * NUM = 6 and BASE = 0. So 0 < level <= 6 holds for each defined level.
     */
    int LINKQUALITY_LEVEL_UNKNOWN       = 1;
    int LINKQUALITY_LEVEL_WORSE         = 2;
    int LINKQUALITY_LEVEL_POOR          = 3;
    int LINKQUALITY_LEVEL_MODERATE      = 4;
    int LINKQUALITY_LEVEL_GOOD          = 5;
    int LINKQUALITY_LEVEL_GREAT         = 6;
    int LINKQUALITY_LEVEL_NUM           = LINKQUALITY_LEVEL_GREAT;
    int LINKQUALITY_LEVEL_BASE          = LINKQUALITY_LEVEL_UNKNOWN - 1;

    /**
     * Sensitivity levels use the same layout again: 1 to NUM = 4, with BASE = 0.
     */
    int SENSITIVITY_LEVEL_UNKNOWN       = 1;
    int SENSITIVITY_LEVEL_LOW           = 2;
    int SENSITIVITY_LEVEL_MEDIUM        = 3;
    int SENSITIVITY_LEVEL_HIGH          = 4;
    int SENSITIVITY_LEVEL_NUM           = SENSITIVITY_LEVEL_HIGH;
    int SENSITIVITY_LEVEL_BASE          = SENSITIVITY_LEVEL_UNKNOWN - 1;

    /**
     * Network types are distinct powers of two, so several can be OR-ed into one mask and tested
     * bit by bit. For example, MOBILE | WIFI = 2 | 4 = 6.
     */
    int NETWORK_TYPE_UNKNOWN            = 1;
    int NETWORK_TYPE_MOBILE             = 2;
    int NETWORK_TYPE_WIFI               = 4;
    int NETWORK_TYPE_BLUETOOTH          = 8;
    int NETWORK_TYPE_ETHERNET           = 16;
    /**
     * MAX is 16 * 2 = 32, the bit just above ETHERNET. Any mask built only from these flags is
     * therefore below MAX; the full mask is 31.
     */
    int NETWORK_TYPE_MAX                = NETWORK_TYPE_ETHERNET * 2;
    /**
     * Unlike the other groups, BASE here equals UNKNOWN (1) rather than sitting one below it.
     */
    int NETWORK_TYPE_BASE               = NETWORK_TYPE_UNKNOWN;

    /**
     * The four monitor callbacks share one wire layout: monitorId, state, a presence int, and the
     * Bundle only if it was non-null. A null Bundle therefore arrives at the receiver as null.
     */
    void onMonitorStateChanged(int monitorId, int state, Bundle monitorInfo) throws RemoteException;

    void onMonitorSensitivityChanged(int monitorId, int state, Bundle monitorInfo)  throws RemoteException;

    void onMonitorLocalLinkQualityAlarm(int monitorId, int state, Bundle monitorInfo)  throws RemoteException;

    void onMonitorFullLinkQualityAlarm(int monitorId, int state, Bundle monitorInfo)  throws RemoteException;

    /**
     * On the wire, state travels as an int, 1 for true and 0 for false, followed by the same
     * presence flag and Bundle layout.
     */
    void onListenerStateChanged(boolean state, Bundle listenerInfo)  throws RemoteException;

    /**
     * Carries no arguments; only the interface token is sent.
     */
    void onServiceDie()  throws RemoteException;

    /**
     * A local object extending Stub registers itself under DESCRIPTOR. Because of that,
     * asInterface in the same process returns the object itself instead of wrapping it in a Proxy.
     */
    abstract class Stub extends Binder implements INOSListener {

        /**
         * Proxy writes this token first on every call, and enforceInterface checks it before any
         * argument is read. Sender and receiver must use the identical string, or the call fails
         * before dispatch.
         */
        private static final String DESCRIPTOR = "com.mediatek.networkpolicymanager.sdk.INOSListener";
        /**
         * Transaction codes are the wire contract between Proxy and Stub. Each value must stay
         * identical on both sides, and no two methods may share a code.
         */
        static final int TRANSACTION_onMonitorStateChanged = (IBinder.FIRST_CALL_TRANSACTION+0);
        static final int TRANSACTION_onMonitorSensitivityChanged = (IBinder.FIRST_CALL_TRANSACTION+1);
        static final int TRANSACTION_onMonitorLocalLinkQualityAlarm = (IBinder.FIRST_CALL_TRANSACTION+2);
        static final int TRANSACTION_onMonitorFullLinkQualityAlarm = (IBinder.FIRST_CALL_TRANSACTION+3);
        /**
         * The listener and service-death codes sit at offsets 5 and 6. They only need to match the
         * sender's values, not follow the monitor codes consecutively.
         */
        static final int TRANSACTION_onListenerStateChanged = (IBinder.FIRST_CALL_TRANSACTION+5);
        static final int TRANSACTION_onServiceDie = (IBinder.FIRST_CALL_TRANSACTION+6);


        public Stub() {
            // This registration is what queryLocalInterface in asInterface finds when the binder
            // lives in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A binder whose local interface is an INOSListener is returned
         * directly, which avoids parceling. Any other binder is wrapped in a new Proxy on each
         * call.
         */
        public static INOSListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (null != iin && iin instanceof INOSListener) {
                return (INOSListener) iin;
            }
            return new Proxy(obj);
        }

        public static INOSListener getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        /**
         * This is a one-shot setter. Once a non-null fallback is stored, any further call throws
         * IllegalStateException. Passing null stores nothing and returns false, and can be
         * repeated.
         */
        public static boolean setDefaultImpl(INOSListener impl) {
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
            // Every callback arrives one-way, so none of these cases writes to reply. Only
            // INTERFACE_TRANSACTION answers, returning the descriptor.
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onMonitorStateChanged: {
                    // The reads must follow the Proxy's write order exactly: id, state, presence
                    // flag, then the Bundle. Reading out of order would misinterpret every later
                    // field.
                    data.enforceInterface(DESCRIPTOR);
                    int monitorId = data.readInt();
                    int state = data.readInt();
                    Bundle monitorInfo;
                    // A zero flag means the sender passed null and no Bundle bytes follow. Any
                    // non-zero value means a Bundle was written right after the flag.
                    if (0 != data.readInt()) {
                        monitorInfo = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        monitorInfo = null;
                    }
                    // The outcome of the call is not sent back to the sender, since no reply is
                    // written.
                    this.onMonitorStateChanged(monitorId, state, monitorInfo);
                    return true;
                }
                case TRANSACTION_onMonitorSensitivityChanged: {
                    data.enforceInterface(DESCRIPTOR);
                    int monitorId = data.readInt();
                    int state = data.readInt();
                    Bundle monitorInfo;
                    if (0 != data.readInt()) {
                        monitorInfo = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        monitorInfo = null;
                    }
                    this.onMonitorSensitivityChanged(monitorId, state, monitorInfo);
                    return true;
                }
                case TRANSACTION_onMonitorLocalLinkQualityAlarm: {
                    data.enforceInterface(DESCRIPTOR);
                    int monitorId = data.readInt();
                    int state = data.readInt();
                    Bundle monitorInfo;
                    if (0 != data.readInt()) {
                        monitorInfo = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        monitorInfo = null;
                    }
                    this.onMonitorLocalLinkQualityAlarm(monitorId, state, monitorInfo);
                    return true;
                }
                case TRANSACTION_onMonitorFullLinkQualityAlarm: {
                    data.enforceInterface(DESCRIPTOR);
                    int monitorId = data.readInt();
                    int state = data.readInt();
                    Bundle monitorInfo;
                    if (0 != data.readInt()) {
                        monitorInfo = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        monitorInfo = null;
                    }
                    this.onMonitorFullLinkQualityAlarm(monitorId, state, monitorInfo);
                    return true;
                }

                case TRANSACTION_onListenerStateChanged: {
                    data.enforceInterface(DESCRIPTOR);
                    // Any non-zero int decodes as true; the sender writes only 1 or 0.
                    boolean state = (0 != data.readInt());
                    Bundle listenerInfo;
                    if (0 != data.readInt()) {
                        listenerInfo = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        listenerInfo = null;
                    }
                    this.onListenerStateChanged(state, listenerInfo);
                    return true;
                }
                case TRANSACTION_onServiceDie: {
                    data.enforceInterface(DESCRIPTOR);
                    this.onServiceDie();
                    return true;
                }
            }
            // Codes not matched above, including unknown ones, are left to Binder's default
            // handling.
            return super.onTransact(code, data, reply, flags);
        }

        public static class Proxy implements INOSListener {
            /**
             * This field is static and public, so a single fallback is shared by every Proxy in
             * the process.
             */
            public static INOSListener sDefaultImpl;
            private IBinder mRemote;

            public Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public void onMonitorStateChanged(int monitorId, int state, Bundle monitorInfo)
                    throws RemoteException {
                // The Parcel comes from a pool and is recycled in finally. That way it is returned
                // even if writeToParcel or transact throws.
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(monitorId);
                    data.writeInt(state);
                    if (null != monitorInfo) {
                        data.writeInt(1);
                        monitorInfo.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // FLAG_ONEWAY with a null reply Parcel lets the call return without waiting
                    // for the receiver. The fallback runs only when transact returns false and a
                    // default exists, and it gets the same arguments locally.
                    if (!mRemote.transact(Stub.TRANSACTION_onMonitorStateChanged, data, null, FLAG_ONEWAY) && null != Stub.getDefaultImpl()) {
                        Stub.getDefaultImpl().onMonitorStateChanged(monitorId, state,monitorInfo);
                    }
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onMonitorSensitivityChanged(int monitorId, int state, Bundle monitorInfo)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(monitorId);
                    data.writeInt(state);
                    if (null != monitorInfo) {
                        data.writeInt(1);
                        monitorInfo.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (!mRemote.transact(Stub.TRANSACTION_onMonitorSensitivityChanged, data, null, FLAG_ONEWAY) && null != Stub.getDefaultImpl()) {
                        Stub.getDefaultImpl().onMonitorSensitivityChanged(monitorId, state,monitorInfo);
                    }
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onMonitorLocalLinkQualityAlarm(int monitorId, int state, Bundle monitorInfo)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(monitorId);
                    data.writeInt(state);
                    if (null != monitorInfo) {
                        data.writeInt(1);
                        monitorInfo.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (!mRemote.transact(Stub.TRANSACTION_onMonitorLocalLinkQualityAlarm, data, null, FLAG_ONEWAY) && null != Stub.getDefaultImpl()) {
                        Stub.getDefaultImpl().onMonitorLocalLinkQualityAlarm(monitorId, state,monitorInfo);
                    }
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onMonitorFullLinkQualityAlarm(int monitorId, int state, Bundle monitorInfo)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(monitorId);
                    data.writeInt(state);
                    if (null != monitorInfo) {
                        data.writeInt(1);
                        monitorInfo.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (!mRemote.transact(Stub.TRANSACTION_onMonitorFullLinkQualityAlarm, data, null, FLAG_ONEWAY) && null != Stub.getDefaultImpl()) {
                        Stub.getDefaultImpl().onMonitorFullLinkQualityAlarm(monitorId, state,monitorInfo);
                    }
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onListenerStateChanged(boolean state, Bundle listenerInfo)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The boolean is flattened to 1 or 0, which Stub turns back into true for any
                    // non-zero value.
                    data.writeInt(state?1:0);
                    if (null != listenerInfo) {
                        data.writeInt(1);
                        listenerInfo.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (!mRemote.transact(Stub.TRANSACTION_onListenerStateChanged, data, null, FLAG_ONEWAY) && null != Stub.getDefaultImpl()) {
                        Stub.getDefaultImpl().onListenerStateChanged(state, listenerInfo);
                    }
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onServiceDie()  throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Only the token is written, so the receiver reads nothing after
                    // enforceInterface.
                    if (!mRemote.transact(Stub.TRANSACTION_onServiceDie, data, null, FLAG_ONEWAY) && null != Stub.getDefaultImpl()) {
                        Stub.getDefaultImpl().onServiceDie();
                    }
                } finally {
                    data.recycle();
                }
            }

            /**
             * This returns the remote binder, not the proxy object. Passing it on hands over the
             * same remote endpoint.
             */
            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }
        }
    }

    /**
     * A no-op implementation: every callback ignores its arguments, and asBinder returns null, so
     * it has no Binder identity of its own.
     */
    class Default implements INOSListener {
        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public void onListenerStateChanged(boolean state, Bundle listenerInfo) {}

        @Override
        public void onMonitorFullLinkQualityAlarm(int monitorId, int state, Bundle monitorInfo) {}

        @Override
        public void onMonitorLocalLinkQualityAlarm(int monitorId, int state, Bundle monitorInfo) {}

        @Override
        public void onMonitorSensitivityChanged(int monitorId, int state, Bundle monitorInfo) {}

        @Override
        public void onMonitorStateChanged(int monitorId, int state, Bundle monitorInfo) {}

        @Override
        public void onServiceDie() {}
    }
}
