package com.belmeno.mgpa.vendor.utils;

import com.belmeno.mgpa.vendor.VendorBridgeType;
import com.belmeno.mgpa.vendor.VendorErrCode;
import com.belmeno.mgpa.vendor.VendorKey;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * Bridge to vivo's game service through the phone's GameWatch manager (GameWatchBridge). Game data
 * and queries go out through its execute call; what the service pushes comes back to onReceive.
 */
public class VivoBinderBridge extends VendorBridgeBase {

    /**
     * Set by isAvailable once the GameWatch manager is found.
     */
    public boolean available = false;

    /**
     * Content is a JSON object. A support report is passed on whole as STRATEGY_SUPPORT; any other
     * key by its VendorKey, or by its raw name when VendorKey does not know it.
     */
    public void onReceive(String content) {
        try {
            LogUtil.debug("vivo binder type: %s, receive content: %s", getBridgeType().getName(), content);
            JSONObject receiveJson = new JSONObject(content);
            if (receiveJson.has("IsSupport") || receiveJson.has(VendorKey.STRATEGY_SUPPORT.getKeyStr())) {
                this.callback.onUpdatePhoneInfo(VendorKey.STRATEGY_SUPPORT, content);
                return;
            }
            Iterator<String> iterator = receiveJson.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                VendorKey vendorKey = VendorKey.getVendorKey(key);
                if (vendorKey != VendorKey.UNKNOWN) {
                    this.callback.onUpdatePhoneInfo(vendorKey, receiveJson.getString(key));
                } else {
                    this.callback.onUpdatePhoneInfo(key, receiveJson.getString(key));
                }
            }
        } catch (Exception e) {
            LogUtil.debug("vivo binder content parse json exception.");
        }
    }

    /**
     * Registers for the service's pushes with the game's permission code (ConfigUtil), then asks
     * for the strategy list.
     */
    @Override
    public void checkVendorServer() {
        if (isAvailable() == VendorErrCode.SUCCESS) {
            LogUtil.debug("vivo binder is available.");
            this.callback.onConnectSuccess(this);
            GameWatchBridge.InstanceHolder.instance.listener = new CallbackServiceListener(this);
            GameWatchBridge.GameWatchInvoker.getInstance().execute("callback_register",
                    ConfigUtil.getVivoPermissionCode(), GameWatchBridge.InstanceHolder.instance.new CallbackBinder());
            this.callback.onUpdatePhoneInfo(VendorKey.STRATEGY_SUPPORT, getSystemData(VendorKey.STRATEGY_SUPPORT, ""));
        } else {
            LogUtil.debug("vivo binder is not available.");
        }
        checkSuccessor();
    }

    @Override
    public VendorErrCode isAvailable() {
        available = GameWatchBridge.GameWatchInvoker.getInstance().manager != null;
        return available ? VendorErrCode.SUCCESS : VendorErrCode.FAILED;
    }

    @Override
    public VendorBridgeType getBridgeType() {
        return VendorBridgeType.VIVO_BINDER;
    }

    @Override
    public final void updateGameInfo(int key, String value) {
        if (available) {
            updateGameInfo(buildJsonData(key, value, getBridgeType()));
        }
    }

    @Override
    public final void updateGameInfo(HashMap<Integer, String> values) {
        if (available) {
            updateGameInfo(buildGameInfoJson(values, getBridgeType()));
        }
    }

    @Override
    public final void updateGameInfo(String json) {
        if (available && json != null && json.length() > 2) {
            LogUtil.debug("vivo binder update game json: %s", json);
            GameWatchBridge.GameWatchInvoker.getInstance().execute("update_game_info", json);
        }
    }

    /**
     * The service's answer, as text; null while unavailable or when it gives none.
     */
    @Override
    public final String getSystemData(VendorKey key, String param) {
        if (!available) {
            return null;
        }
        Object[] values = GameWatchBridge.GameWatchInvoker.getInstance().execute("get_system_data", key.getKey(), param);
        return values == null || values.length == 0 || values[0] == null ? null : String.valueOf(values[0]);
    }
}
