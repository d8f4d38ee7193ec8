package com.tencent.qimei.coolpad;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Binds the Coolpad device id service. The ids are read once the connection arrives; when the
 * bind cannot even be requested, the manager reports at once so a result is still delivered.
 */
public final class OaidCallbackHandler implements Runnable {
    public final OaidManager manager;

    public OaidCallbackHandler(OaidManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        DeviceIdConnector connector = manager.connector;
        // Nothing to bind before init has created the connector.
        if (connector == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.coolpad.deviceidsupport", "com.coolpad.deviceidsupport.DeviceIdService"));
        connector.connected = connector.context.bindService(intent, connector.connection, Context.BIND_AUTO_CREATE);
        if (!connector.connected) {
            manager.notifyOaidCallback();
        }
    }
}
