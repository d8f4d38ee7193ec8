package com.belmeno.mgpa.vendor.utils;

import com.belmeno.mgpa.vendor.VendorBridgeType;
import com.belmeno.mgpa.vendor.VendorErrCode;
import com.xiaomi.boostersdk.GameBooster;

import java.util.HashMap;

/**
 * Bridge to Xiaomi's game booster: game data goes out as JSON, system data and thermal control
 * levels come back through the two callbacks.
 */
public final class XiaomiBridge extends VendorBridgeBase {

    /**
     * Set by isAvailable once the booster has taken the game's callbacks.
     */
    public boolean registered = false;

    @Override
    public void checkVendorServer() {
        if (isAvailable() == VendorErrCode.SUCCESS) {
            LogUtil.debug("xiaomi booster is available.");
            callback.onConnectSuccess(this);
        } else {
            LogUtil.debug("xiaomi booster is not available.");
        }
        checkSuccessor();
    }

    @Override
    public VendorErrCode isAvailable() {
        registered = GameBooster.register(AppUtil.getAppContext(), new XiaomiSystemCallback(this), new XiaomiThermalCallback(this));
        return registered ? VendorErrCode.SUCCESS : VendorErrCode.FAILED;
    }

    @Override
    public VendorBridgeType getBridgeType() {
        return VendorBridgeType.XIAOMI;
    }

    @Override
    public void updateGameInfo(int key, String value) {
        if (registered) {
            updateGameInfo(buildJsonData(key, value, getBridgeType()));
        }
    }

    @Override
    public void updateGameInfo(HashMap<Integer, String> values) {
        if (registered) {
            updateGameInfo(buildGameInfoJson(values, getBridgeType()));
        }
    }

    @Override
    public void updateGameInfo(String json) {
        if (registered && json != null && json.length() > 2) {
            LogUtil.debug("xiaomi update game json: %s", json);
            GameBooster.updateGameInfo(json);
        }
    }
}
