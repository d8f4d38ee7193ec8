/*
 * Receives the Android bind callbacks for the device-ID service. On connect it turns the returned
 * binder into a DeviceIdManager, stores it on the connector and asks the manager to deliver the
 * result. Disconnection only clears the stored handle.
 */
package com.tencent.qimei.coolpad;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;

public final class DeviceIdServiceConnection implements ServiceConnection {
    public final DeviceIdConnector connector;
    public final OaidManager manager;

    public DeviceIdServiceConnection(DeviceIdConnector deviceIdConnector, OaidManager OaidManager) {
        connector = deviceIdConnector;
        manager = OaidManager;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        synchronized (this) {
            DeviceIdManager service;
            if (iBinder == null) {
                service = null;
            } else {
                IInterface localInterface = iBinder.queryLocalInterface("com.coolpad.deviceidsupport.IDeviceIdManager");
                // A local binder is used directly; a remote one is wrapped in a DeviceIdProxy.
                service = localInterface instanceof DeviceIdManager ? (DeviceIdManager) localInterface : new DeviceIdProxy(iBinder);
            }
            connector.service = service;
            if (manager != null) {
                // Runs after the handle is stored, because the callback reads connector.service to
                // decide availability.
                manager.notifyOaidCallback();
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        connector.service = null;
    }
}
