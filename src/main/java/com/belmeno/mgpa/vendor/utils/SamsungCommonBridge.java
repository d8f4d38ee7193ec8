package com.belmeno.mgpa.vendor.utils;

import com.belmeno.mgpa.vendor.VendorBridgeType;
import com.belmeno.mgpa.vendor.VendorErrCode;
import com.samsung.android.game.gamelib.GameServiceHelper;

import java.util.HashMap;

/**
 * Bridge to Samsung's game service through its game library: game data goes out as JSON, the
 * temperature and SPA settings come back through the listener and the SPA callback.
 */
public class SamsungCommonBridge extends VendorBridgeBase {

    /**
     * The connected library; null until isAvailable has connected it.
     */
    public GameServiceHelper helper;

    @Override
    public final void checkVendorServer() {
        if (isAvailable() == VendorErrCode.SUCCESS) {
            LogUtil.debug("samsung game service is available, type: %s", getBridgeType().getName());
            callback.onConnectSuccess(this);
        } else {
            LogUtil.debug("samsung game service is not available, type: %s", getBridgeType().getName());
        }
        checkSuccessor();
    }

    @Override
    public VendorErrCode isAvailable() {
        GameServiceHelper connecting = new GameServiceHelper(AppUtil.getAppContext(), new SamsungServiceListener(this));
        return connect(connecting, new SamsungSpaCallback(this));
    }

    /**
     * Keeps the library once it has connected, with its SPA callback set.
     */
    protected final VendorErrCode connect(GameServiceHelper connecting, GameServiceHelper.ToTGPACallback spaCallback) {
        if (!connecting.initialize()) {
            return VendorErrCode.FAILED;
        }
        connecting.setToTGPACallback(spaCallback);
        helper = connecting;
        return VendorErrCode.SUCCESS;
    }

    @Override
    public VendorBridgeType getBridgeType() {
        return VendorBridgeType.SAMSUNG_COMMON;
    }

    @Override
    public final void updateGameInfo(int key, String value) {
        updateGameInfo(buildJsonData(key, value, getBridgeType()));
    }

    @Override
    public final void updateGameInfo(HashMap<Integer, String> values) {
        updateGameInfo(buildGameInfoJson(values, getBridgeType()));
    }

    @Override
    public final void updateGameInfo(String json) {
        GameServiceHelper connected = helper;
        if (connected != null && json != null && json.length() > 2) {
            LogUtil.debug("samsung update game json: %s", json);
            connected.setGameInfo(json);
        }
    }
}
