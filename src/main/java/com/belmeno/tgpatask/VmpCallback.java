package com.belmeno.tgpatask;

/**
 * Callback the game registers to receive SDK messages as JSON text (signal pipe, local task
 * results, QoS state).
 */
public interface VmpCallback {
    int notifySystemInfo(String info);
}
