package com.belmeno.mgpa.vendor.utils;

import com.belmeno.mgpa.vendor.VendorBridgeType;

/**
 * Huawei's GameKit bridge as the KOG build registers it.
 */
public final class KogHuaweiBridge extends HuaweiBridge {

    @Override
    public VendorBridgeType getBridgeType() {
        return VendorBridgeType.KOGHUAWEI;
    }
}
