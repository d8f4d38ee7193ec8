/*
 * Holds one binding's state for the Coolpad device-ID service: the context, the connection
 * callback, the owning manager, and the service handle that the connection fills in and clears.
 */
package com.tencent.qimei.coolpad;

import android.content.Context;

import java.util.Objects;

public final class DeviceIdConnector {

    public DeviceIdManager service;
    public final Context context;
    public final DeviceIdServiceConnection connection;
    public final OaidManager manager;
    public volatile boolean connected = false;

    public DeviceIdConnector(Context context, OaidManager OaidManager) {
        Objects.requireNonNull(context, "context can not be null");
        this.context = context;
        manager = OaidManager;
        connection = new DeviceIdServiceConnection(this, OaidManager);
    }
}
