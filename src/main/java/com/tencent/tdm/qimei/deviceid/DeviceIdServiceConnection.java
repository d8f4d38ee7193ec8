/*
 * Receives the result of the Coolpad service binding. On connect it turns the IBinder into an
 * IDeviceIdManager, stores it in the shared ServiceBinder and asks the provider to report ids. On
 * disconnect it clears the stored interface, so later reports fall back to empty ids.
 */
package com.tencent.tdm.qimei.deviceid;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;

public final class DeviceIdServiceConnection implements ServiceConnection {

    public final DeviceIdProvider listener;
    public final ServiceBinder manager;

    public DeviceIdServiceConnection(ServiceBinder manager, DeviceIdProvider provider) {
        this.manager = manager;
        listener = provider;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        synchronized (this) {
            IDeviceIdManager service;
            // A null binder stores a null service, so the report that follows carries supported
            // false.
            if (iBinder == null) {
                service = null;
            } else {
                IInterface local = iBinder.queryLocalInterface("com.coolpad.deviceidsupport.IDeviceIdManager");
                // A same-process IDeviceIdManager is used directly; otherwise the binder is
                // wrapped in DeviceIdProxy for cross-process calls.
                service = local instanceof IDeviceIdManager ? (IDeviceIdManager) local : new DeviceIdProxy(iBinder);
            }
            manager.service = service;
            if (listener != null) {
                this.listener.notifyOaid();
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        this.manager.service = null;
    }
}
