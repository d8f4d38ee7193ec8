package com.belmeno.mgpa.vendor.utils;

import com.belmeno.mgpa.vendor.VendorBridgeType;

/**
 * The local-socket bridge to the game monitor that the KOG build talks to.
 */
public final class KogSocketBridge extends LocalSocketBridge {

    @Override
    public String getSocketName() {
        return "kogmon";
    }

    @Override
    public VendorBridgeType getBridgeType() {
        return VendorBridgeType.KOGSOCKET;
    }
}
