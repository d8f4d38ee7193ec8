package com.belmeno.mgpa.vendor.utils;

import android.util.Log;

/**
 * Handles the bind result of the Cosa service: records the bound service
 * in the holder and forwards the result to the given callback.
 */
public final class CosaBindCallback implements ServiceBindCallback {

    public final ServiceHolder holder;
    public final CosaService cosaService;
    public final ServiceBindCallback callback;

    /**
     * @param holder      Holds the currently bound game service and its type.
     * @param cosaService The Cosa service being bound.
     * @param callback    Receives the connect and disconnect results.
     */
    public CosaBindCallback(ServiceHolder holder, CosaService cosaService, ServiceBindCallback callback) {
        this.holder = holder;
        this.cosaService = cosaService;
        this.callback = callback;
    }

    @Override
    public final void onConnected() {
        Log.d("GameManager", "bind cosa service ok!");
        holder.serviceType = ServiceType.COSASERVICE;
        holder.service = cosaService;
        callback.onConnected();
    }

    @Override
    public final void onDisconnected() {
        // Only the type is reset; holder.service still references the old instance.
        holder.serviceType = ServiceType.NONE;
        callback.onDisconnected();
    }
}
