/*
 * Connects the game to a vendor service through the v1 TGPAManager binder and relays game data to
 * it once the service says it is supported. checkVendorServer starts the bind. When the bind
 * callback fires, isAvailable reads the support state. On success the bridge reports the
 * connection, registers a BinderV1Callback for system events and pushes the support strategy to
 * the listener. checkSuccessor runs from the bind callback and again from a one-second timer. The
 * supported flag, which only isAvailable sets, gates every update and every getSystemData query.
 */
package com.belmeno.mgpa.vendor.utils;

import com.belmeno.mgpa.vendor.VendorBridgeType;
import com.belmeno.mgpa.vendor.VendorErrCode;
import com.belmeno.mgpa.vendor.VendorKey;
import com.belmeno.mgpa.vendorsdk.v1_0.ServerBindCallback;
import com.belmeno.mgpa.vendorsdk.v1_0.TGPAManager;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * binder v1 通道
 *
 */
public final class BinderV1Bridge extends VendorBridgeBase {

    /**
     * tgpa binder 连接对象
     */
    public final TGPAManager tgpaManager = new TGPAManager();

    /**
     * 支持状态
     */
    public boolean supported = false;

    public BinderV1Bridge() {
        super();
    }

    @Override
    public void checkVendorServer() {
        tgpaManager.bind(AppUtil.getAppContext(), new ServerBindCallback() {
            @Override
            public void bindCallBack() {
                if (isAvailable() == VendorErrCode.SUCCESS) {
                    LogUtil.debug("binder protocol v1, bind service success.");
                    // The connection is reported before the game callback is registered and the
                    // strategy is pushed, so the listener sees the bridge as connected before any
                    // event from the registered callback can reach it.
                    callback.onConnectSuccess(BinderV1Bridge.this);
                    tgpaManager.registerGameCallback(new BinderV1Callback(BinderV1Bridge.this));
                    callback.onUpdatePhoneInfo(VendorKey.STRATEGY_SUPPORT, tgpaManager.getSupportStrategy());
                } else {
                    LogUtil.debug("binder protocol v1, bind service failed.");
                }
                checkSuccessor();
            }
        });
        // Fallback in case the bind callback never arrives; if it does arrive, the later of the
        // two checkSuccessor calls does nothing.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                LogUtil.debug("binder protocol v1 bind timeout, is not available.");
                checkSuccessor();
            }
        }, 1000);
    }

    @Override
    public VendorBridgeType getBridgeType() {
        return VendorBridgeType.TGPABINDER_COMMON;
    }

    /**
     * Maps the manager's support state to an error code: 0 gives SUCCESS and sets supported, 1 is
     * an auth failure, -1 is not supported, and any other value is FAILED. Nothing in this class
     * sets supported back to false.
     */
    @Override
    public VendorErrCode isAvailable() {
        final int state = tgpaManager.getSupportState();
        if (0 == state) {
            LogUtil.debug("binder protocol v1 is support.");
            supported = true;
            return VendorErrCode.SUCCESS;
        } else if (1 == state) {
            LogUtil.debug("binder protocol v1 auth failed.");
            return VendorErrCode.TGPA_BINDER_AUTH_FAILED;
        } else if (-1 == state) {
            LogUtil.debug("binder protocol v1 is not support.");
            return VendorErrCode.TGPA_BINDER_NOT_SUPPORT;
        } else {
            LogUtil.debug("binder protocol v1 sdk check failed.");
            return VendorErrCode.FAILED;
        }
    }

    @Override
    public void updateGameInfo(int stage, String data) {
        if (supported) {
            updateGameInfo(buildJsonData(stage, data, VendorBridgeType.TGPABINDER_COMMON));
        }
    }

    @Override
    public void updateGameInfo(String data) {
        // Null and any string of two characters or fewer are dropped; for example an empty JSON
        // object "{}" has length 2 and is never sent.
        if (supported && null != data && data.length() > 2) {
            LogUtil.debug("binder v1 update game json: %s", data);
            tgpaManager.updateGameInfo(data);
        }
    }

    @Override
    public void updateGameInfo(HashMap<Integer, String> data) {
        if (supported) {
            updateGameInfo(buildGameInfoJson(data, VendorBridgeType.TGPABINDER_COMMON));
        }
    }

    @Override
    public String getSystemData(VendorKey key, String value) {
        // Stays null while the bridge is unsupported. Otherwise STRATEGY_SUPPORT uses the
        // dedicated strategy call, and every other key is looked up by key.getKey() with value
        // passed along.
        String info = null;
        if (supported) {
            switch (key) {
                // v1 获取支持策略
                case STRATEGY_SUPPORT:
                    info = tgpaManager.getSupportStrategy();
                    break;
                default:
                    info = tgpaManager.getSystemData(key.getKey(), value);
                    break;
            }
        }
        return info;
    }

    @Override
    public boolean isSSPAvailable() {
        // SSP is reported as available whatever the state, but the SSP update methods below reuse
        // the normal update path, so they are still dropped until supported is set.
        return true;
    }

    @Override
    public void updateGameInfoToSSP(int stage, String data) {
        updateGameInfo(stage, data);
    }

    @Override
    public void updateGameInfoToSSP(HashMap<Integer, String> data) {
        updateGameInfo(data);
    }

    @Override
    public String getSSPHardwareData() {
        return "ERROR";
    }

}
