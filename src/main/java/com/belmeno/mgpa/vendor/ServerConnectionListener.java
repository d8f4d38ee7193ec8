package com.belmeno.mgpa.vendor;

/**
 * What the caller of VendorBridgeManager.checkAvailableVendorBridge hears from the bridge chain.
 */
public interface ServerConnectionListener {

    void onConnectSuccess(VendorBridgeType type);

    void onConnectFail();

    void onConnectionBroken();

    /**
     * The chain has ended, with or without a connected bridge.
     */
    void onConnectFinished();

    void onUpdatePhoneInfo(VendorKey key, String value);

    /**
     * Data under a key that VendorKey does not define, passed on with its raw name.
     */
    void onUpdatePhoneInfo(String key, String value);
}
