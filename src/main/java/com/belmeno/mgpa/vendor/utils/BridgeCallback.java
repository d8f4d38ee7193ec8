package com.belmeno.mgpa.vendor.utils;

import com.belmeno.mgpa.vendor.IVendorBridge;
import com.belmeno.mgpa.vendor.VendorKey;

/**
 * What the bridges of a chain report to VendorBridgeManager.
 */
public interface BridgeCallback {

    void onConnectFinished();

    void onConnectSuccess(IVendorBridge adapter);

    void onConnectionBroken(IVendorBridge adapter);

    void onConnectFail(IVendorBridge adapter);

    void onUpdatePhoneInfo(VendorKey key, String value);

    void onUpdatePhoneInfo(String key, String value);
}
