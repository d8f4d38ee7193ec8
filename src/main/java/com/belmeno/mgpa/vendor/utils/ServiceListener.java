package com.belmeno.mgpa.vendor.utils;

/**
 * A listener for what vivo's GameWatch service pushes (GameWatchBridge.CallbackBinder).
 */
public interface ServiceListener {
}
