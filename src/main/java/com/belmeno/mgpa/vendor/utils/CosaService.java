/*
 * Wraps a game service reached through Android service binding. bindService starts the bind with
 * the shared connection, whose callbacks set or clear the service field, register callbackStub and
 * tell statusListener. Each query method checks that field first and then forwards to the service.
 * A DeadObjectException clears the field, so later calls report the service unavailable until a
 * new connection sets it again; other errors are logged and leave it in place. With no service
 * held, the methods return null or do nothing.
 */
package com.belmeno.mgpa.vendor.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.DeadObjectException;
import android.os.IBinder;
import android.os.IInterface;
import android.util.Log;

public final class CosaService extends GameServiceBase {
    private static final String TAG = "CosaService";

    /**
     * Null until onServiceConnected gets a binder; reset to null on disconnect, binding death,
     * null binding or a dead-object error.
     */
    public CosaGameSdkService service;
    /**
     * Set by bindService before binding, so every connection callback can report to it; each use
     * is null-checked.
     */
    public ServiceBindCallback statusListener;

    /**
     * Stored by setCallback whether or not the remote call succeeds.
     */
    public ContentCallback callback;
    /**
     * Created once per instance and handed to the service on each connection by registerCallback.
     */
    public final CosaSdkCallbackStub callbackStub;

    /**
     * The same connection object is passed to every bindService call, so all bind results land in
     * these callbacks.
     */
    public final ServiceConnection connection;

    public CosaService() {
        service = null;
        statusListener = null;

        callback = null;
        callbackStub = new CosaCallback(this);

        connection = new ServiceConnection() {

            @Override
            public void onBindingDied(ComponentName name) {
                // Handled like a disconnect: the stale reference is dropped and the listener told,
                // so later calls report the service unavailable.
                Log.d(TAG, "game service onBindingDied");
                service = null;
                if (statusListener != null) {
                    statusListener.onDisconnected();
                }
            }

            @Override
            public void onNullBinding(ComponentName name) {
                Log.d(TAG, "game service onNullBinding");
                // The service gave no binder, so there is nothing to call, and the listener hears
                // a disconnect rather than a connect.
                service = null;
                if (statusListener != null) {
                    statusListener.onDisconnected();
                }
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder iBinder) {
                Log.d(TAG, "game service connect!");
                // Use the local implementation when present, otherwise talk to the remote binder
                CosaGameSdkService connected;
                // A null binder leaves service null; registerCallback then returns false, and the
                // listener is still told it connected.
                if (iBinder == null) {
                    connected = null;
                } else {
                    IInterface localInterface = iBinder.queryLocalInterface("com.oplus.cosa.gamemanagersdk.ICosaGameSdkService");
                    connected = localInterface instanceof CosaGameSdkService
                            ? (CosaGameSdkService) localInterface
                            : new CosaGameSdkService.CosaGameSdkStub.Proxy(iBinder);
                }
                // Set before registering, because registerCallback reads the field from the
                // instance.
                service = connected;
                if (registerCallback(CosaService.this)) {
                    Log.d(TAG, "game service register callback ok!");
                }
                // Runs after registration, so if registration succeeded the listener sees a
                // service that already holds the callback stub.
                if (statusListener != null) {
                    statusListener.onConnected();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                Log.d(TAG, "game service disconnect");
                service = null;
                if (statusListener != null) {
                    statusListener.onDisconnected();
                }
            }
        };
    }

    /**
     * Returns true only when a service is held and accepts the stub. A dead service is cleared
     * here, and any failure returns false.
     */
    public static boolean registerCallback(CosaService cosa) {
        boolean ret = false;
        if (cosa.service != null) {
            try {
                ret = cosa.service.registerCallback(cosa.callbackStub);
            } catch (DeadObjectException e) {
                Log.d(TAG, "game service current package err: " + e);
                cosa.service = null;
            } catch (Throwable e) {
                Log.d(TAG, "current package error" + e);
            }
        }
        return ret;
    }

    /**
     * Returns false for a null context, a refused bind, or a thrown exception (logged as
     * permission denied). True only means the bind request was accepted; the outcome arrives later
     * through connection.
     */
    public final boolean bindService(Context context, ServiceBindCallback cb) {
        boolean ret = false;
        String msg;
        if (context == null) {
            Log.e(TAG, "context is null.");
        } else {
            statusListener = cb;
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.oplus.cosa", "com.oplus.cosa.gamemanagersdk.CosaGameSdkService"));
            try {
                // BIND_AUTO_CREATE starts the target service if it is not already running.
                ret = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
                msg = ret ? "bind service success." : "bind service failed.";
            } catch (Exception e) {
                e.printStackTrace();
                msg = "Permission denied.";
            }
            Log.d(TAG, msg);
        }
        return ret;
    }

    @Override
    public final void updateGameInfo(String data) {
        String msg;
        if (service == null) {
            msg = "game service is not available";
        } else {
            // Returns right after a successful send or a logged dead-object error; only the
            // unavailable and other-error cases reach the shared log at the end.
            try {
                service.updateGameInfo(data);
                return;
            } catch (DeadObjectException e) {
                Log.d(TAG, "game service current package err: " + e);
                service = null;
                return;
            } catch (Throwable e) {
                msg = "current package error" + e;
            }
        }
        Log.d(TAG, msg);
    }

    @Override
    public final String querySystemData(String data) {
        if (service == null) {
            Log.d(TAG, "game service is not available");
            return null;
        } else {
            try {
                return service.querySystemData(data);
            } catch (DeadObjectException e) {
                Log.d(TAG, "game service current package err: " + e);
                // After either kind of error, the method falls through to return null.
                service = null;
            } catch (Throwable e) {
                Log.d(TAG, "current package error" + e);
            }
        }
        return null;
    }

    @Override
    public final void setCallback(ContentCallback callback) {
        // Kept before the service check, so the callback survives an absent or failing service.
        this.callback = callback;
        String msg;
        if (service == null) {
            msg = "game service is not available";
        } else {
            try {
                service.setCallback();
                return;
            } catch (DeadObjectException e) {
                Log.d(TAG, "game service current package err: " + e);
                service = null;
                return;
            } catch (Throwable e) {
                msg = "current package error" + e;
            }
        }
        Log.d(TAG, msg);
    }

    @Override
    public final String getHardwareData() {
        if (service == null) {
            Log.d(TAG, "game service is not available");
            return null;
        } else {
            try {
                return service.getHardwareData();
            } catch (DeadObjectException e) {
                Log.d(TAG, "game service current package err: " + e);
                service = null;
            } catch (Throwable e) {
                Log.d(TAG, "current package error" + e);
            }
        }
        return null;
    }

    @Override
    public final String getVersion() {
        if (service == null) {
            Log.d(TAG, "game service is not available");
            return null;
        } else {
            try {
                // Appends a fixed suffix to the remote version, so a service reporting "7" yields
                // "7:4.1".
                return service.getVersion() + ":4.1";
            } catch (DeadObjectException e) {
                Log.d(TAG, "game service current package err: " + e);
                service = null;
            } catch (Throwable e) {
                Log.d(TAG, "current package error" + e);
            }
        }
        return null;
    }
}
