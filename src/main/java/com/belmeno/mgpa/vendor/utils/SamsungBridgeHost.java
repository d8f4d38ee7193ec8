package com.belmeno.mgpa.vendor.utils;

import com.belmeno.mgpa.vendor.VendorBridgeType;
import com.belmeno.mgpa.vendor.VendorErrCode;
import com.samsung.android.game.gamelibnew.GameServiceHelper;

/**
 * The Samsung bridge on the newer game library, used by the international build.
 */
public final class SamsungBridgeHost extends SamsungCommonBridge {

    @Override
    public VendorErrCode isAvailable() {
        GameServiceHelper connecting = new GameServiceHelper(AppUtil.getAppContext(), new SamsungNewListener(this));
        return connect(connecting, new SamsungNewSpaCallback(this));
    }

    @Override
    public VendorBridgeType getBridgeType() {
        return VendorBridgeType.SAMSUNG_INTERNATIONAL;
    }
}
