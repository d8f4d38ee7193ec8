package com.belmeno.mgpa.vendor.utils;

import android.util.Log;

// Handles the bind result of the Oiface service: records the bound service
// in the holder and forwards the result to the given callback.
public final class OifaceBindCallback implements ServiceBindCallback {

    public final ServiceHolder holder;
    public final OifaceService oifaceService;
    public final ServiceBindCallback callback;

    public OifaceBindCallback(ServiceHolder holder, OifaceService oifaceService, ServiceBindCallback callback) {
        this.holder = holder;
        this.oifaceService = oifaceService;
        this.callback = callback;
    }

    @Override
    public final void onConnected() {
        Log.d("GameManager", "bind oiface service ok!");
        holder.serviceType = ServiceType.OIFACESERVICE;
        holder.service = oifaceService;
        callback.onConnected();
    }

    @Override
    public final void onDisconnected() {
        // The stale service reference is left in the holder; check serviceType before using it.
        holder.serviceType = ServiceType.NONE;
        callback.onDisconnected();
    }
}
