package com.belmeno.mgpa.vendor.utils;

import android.os.Binder;
import android.os.DeadObjectException;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

/**
 * Binder client of OPPO's oiface game service. OppoOifaceBridge looks the service up, registers
 * clientCallback with it and reports through bindListener. A null service means not connected; a
 * dead service is cleared, so later calls do nothing until the next connection.
 */
public final class OifaceService extends GameServiceBase {
    private static final String TAG = "OIfaceService";
    public static final String CLIENT_DESCRIPTOR = "com.oppo.oiface.IOIfaceClient";
    public static final int TRANSACTION_onContent = IBinder.FIRST_CALL_TRANSACTION;

    public IOIfaceService service;
    public ServiceBindCallback bindListener;
    public ContentCallback callback;

    /**
     * The binder the service pushes content to; content arriving before setCallback is dropped.
     */
    public final Binder clientCallback = new Binder() {
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != TRANSACTION_onContent) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(CLIENT_DESCRIPTOR);
            String content = data.readString();
            ContentCallback cb = callback;
            if (cb != null) {
                cb.onContent(content);
            }
            if (reply != null) {
                reply.writeNoException();
            }
            return true;
        }
    };

    public OifaceService() {
        clientCallback.attachInterface(null, CLIENT_DESCRIPTOR);
    }

    @Override
    public void updateGameInfo(String data) {
        IOIfaceService s = service;
        if (s == null) {
            Log.d(TAG, "game service is not available");
            return;
        }
        try {
            s.updateGameInfo(data);
        } catch (RemoteException e) {
            lost(e);
        }
    }

    @Override
    public String querySystemData(String data) {
        IOIfaceService s = service;
        if (s == null) {
            Log.d(TAG, "game service is not available");
            return null;
        }
        try {
            return s.querySystemData(data);
        } catch (RemoteException e) {
            lost(e);
            return null;
        }
    }

    @Override
    public void setCallback(ContentCallback callback) {
        this.callback = callback;
    }

    @Override
    public String getHardwareData() {
        IOIfaceService s = service;
        if (s == null) {
            Log.d(TAG, "game service is not available");
            return null;
        }
        try {
            return s.getHardwareData();
        } catch (RemoteException e) {
            lost(e);
            return null;
        }
    }

    @Override
    public String getVersion() {
        IOIfaceService s = service;
        if (s == null) {
            Log.d(TAG, "game service is not available");
            return null;
        }
        try {
            return s.getVersion();
        } catch (RemoteException e) {
            lost(e);
            return null;
        }
    }

    private void lost(RemoteException e) {
        Log.d(TAG, "game service call error: " + e);
        if (e instanceof DeadObjectException) {
            service = null;
        }
    }
}
