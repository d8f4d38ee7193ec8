/*
 * Reaches a system game-monitoring manager through reflection and receives event callbacks over a
 * Binder. queryTurboValue asks the lazily created GameWatchInvoker singleton to run a "turbo"
 * action and returns the first element of the result. CallbackBinder decodes incoming transactions
 * and hands the "value" string of certain events to the listener stored on the InstanceHolder
 * singleton. When the manager class or its methods cannot be found, the invoker keeps null handles
 * and every execute call returns null, so lookups yield 0 instead of failing.
 */
package com.belmeno.mgpa.vendor.utils;

import android.os.Binder;
import android.os.Bundle;
import android.os.Parcel;
import android.os.RemoteException;
import android.text.TextUtils;

import java.lang.reflect.Method;

public final class GameWatchBridge {

    /**
     * Shared with CallbackBinder, which reads it from InstanceHolder.instance rather than from its
     * enclosing object; when set, it must be a CallbackServiceListener or the cast in onTransact
     * throws.
     */
    public ServiceListener listener;

    /**
     * The params go out in the order type, 0, factor, functionName after the "turbo" action. A
     * null or empty result array yields 0; the initial 1 is returned only if something inside the
     * try throws.
     */
    public static Object queryTurboValue(String functionName, int type, int factor) {
        Object value = 1;

        try {
            GameWatchInvoker invoker = GameWatchBridge.GameWatchInvoker.getInstance();
            Object[] values = invoker.execute("turbo", type, 0, factor, functionName);

            if (values != null && values.length > 0) {
                value = values[0];
            } else {
                value = 0;
            }
        } catch (Exception ignored) {
        }

        return value;
    }


    public static final class InstanceHolder {

        public static final GameWatchBridge instance = new GameWatchBridge();
    }

    /**
     * Holds the manager object and its execute Method, found once by reflection. Both stay null if
     * the class lookup fails, and a partial failure (manager found, method not) also leaves
     * execute disabled.
     */
    public static final class GameWatchInvoker {

        public Object manager;
        public Method executeMethod;
        public static GameWatchInvoker instance;

        public GameWatchInvoker() {
            manager = null;
            executeMethod = null;

            try {
                Class<?> classType = Class.forName("com.vivo.gamewatch.common.GameWatchManager");
                // getInstance is static, so the receiver passed to invoke is ignored.
                manager = classType.getMethod("getInstance").invoke(classType);
                executeMethod = classType.getMethod("execute", String.class, Object[].class);
            } catch (Throwable ignored) {
            }
        }

        /**
         * The class lock is taken only while no instance exists, and the null check is repeated
         * inside it so that two racing threads build at most one invoker.
         */
        public static GameWatchInvoker getInstance() {
            if (instance == null) {
                synchronized (GameWatchInvoker.class) {
                    if (instance == null) {
                        instance = new GameWatchInvoker();
                    }
                }
            }
            return instance;
        }

        /**
         * Returns null when reflection setup failed or the call throws, which includes a result
         * that is not an Object[].
         */
        public final Object[] execute(String action, Object... params) {
            if (manager != null && executeMethod != null) {
                try {
                    // Passing params as a single Object[] argument matches the reflected
                    // execute(String, Object[]) signature, so the varargs array is not spread into
                    // separate arguments.
                    return (Object[]) executeMethod.invoke(manager, action, params);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
            return null;
        }
    }

    public final class CallbackBinder extends Binder {

        @Override
        public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only transaction code 1 is decoded here; every other code falls through to the
            // default Binder handling.
            if (code != 1) {
                return super.onTransact(code, data, reply, flags);
            }

            // The caller must write the event int first and then the Bundle, since both are read
            // in sequence from the same Parcel.
            int eventType = data.readInt();
            Bundle bundle = new Bundle();
            bundle.readFromParcel(data);

            // Event types 2, 32 and 16 are handled identically. Any other type is consumed from
            // the Parcel and dropped, and an empty or missing "value" is never forwarded.
            ServiceListener tmpListener = InstanceHolder.instance.listener;
            if (tmpListener != null) {
                CallbackServiceListener serviceListener = (CallbackServiceListener) tmpListener;
                if (eventType == 2) {
                    String value = bundle.getString("value");

                    if (!TextUtils.isEmpty(value)) {
                        serviceListener.callback.onContent(value);
                    }
                } else if (eventType == 32) {
                    String value = bundle.getString("value");

                    if (!TextUtils.isEmpty(value)) {
                        serviceListener.callback.onContent(value);
                    }
                } else if (eventType == 16) {
                    String value = bundle.getString("value");

                    if (!TextUtils.isEmpty(value)) {
                        serviceListener.callback.onContent(value);
                    }
                }
            }

            // Writing the no-exception header lets the remote caller read the reply; returning
            // true marks the transaction as handled even when no listener is set.
            reply.writeNoException();
            return true;
        }
    }
}
