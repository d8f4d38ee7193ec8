package com.belmeno.mgpa.vendor.utils;

/**
 * Connection state of an OPPO game service.
 */
public interface ServiceBindCallback {
    void onConnected();

    void onDisconnected();
}
