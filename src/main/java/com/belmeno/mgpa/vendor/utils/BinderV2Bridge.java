/*
 * Follows the same connection flow as the v1 bridge, but through the v2 TGPAManager and tagged
 * TGPABINDER_INTERNATIONAL. It binds, checks support inside the bind callback, and on success
 * reports the connection, registers a BinderV2Callback and pushes the support strategy.
 * checkSuccessor runs from the bind callback and again from a one-second timer. The supported
 * flag, set only by isAvailable, gates every update and query.
 */
package com.belmeno.mgpa.vendor.utils;

import com.belmeno.mgpa.vendor.VendorBridgeType;
import com.belmeno.mgpa.vendor.VendorErrCode;
import com.belmeno.mgpa.vendor.VendorKey;
import com.belmeno.mgpa.vendorsdk.v2_0.ServerBindCallback;
import com.belmeno.mgpa.vendorsdk.v2_0.TGPAManager;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * binder v2 国际服通道
 *
 */
public final class BinderV2Bridge extends VendorBridgeBase {

    /**
     * tgpa binder 连接对象
     */
    public final TGPAManager tgpaManager = new TGPAManager();

    /**
     * 支持状态
     */
    public boolean supported = false;

    public BinderV2Bridge() {
        super();
    }


    @Override
    public void checkVendorServer() {
        tgpaManager.bind(AppUtil.getAppContext(), new ServerBindCallback() {
            @Override
            public void bindCallBack() {
                // This line is logged before isAvailable runs, so it appears even when the service
                // then reports an auth failure or no support.
                LogUtil.debug("binder protocol v2, register callback success.");
                if (isAvailable() == VendorErrCode.SUCCESS) {
                    callback.onConnectSuccess(BinderV2Bridge.this);
                    tgpaManager.registerGameCallback(new BinderV2Callback(BinderV2Bridge.this));
                    callback.onUpdatePhoneInfo(VendorKey.STRATEGY_SUPPORT, tgpaManager.getSupportStrategy());
                }
                // Always called so the next bridge is tried; the timer's later call then does
                // nothing.
                checkSuccessor();
            }
        });
        // The timer starts right after bind returns, so the 1000 ms are counted from the bind
        // request, not from the service's answer.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                LogUtil.debug("binder protocol v2 bind timeout, is not available.");
                checkSuccessor();
            }
        }, 1000);
    }

    @Override
    public VendorBridgeType getBridgeType() {
        return VendorBridgeType.TGPABINDER_INTERNATIONAL;
    }

    @Override
    public VendorErrCode isAvailable() {
        // State codes: 0 means supported and sets supported, 1 is an auth failure, -1 is not
        // supported, and anything else is FAILED. supported is never reset in this class.
        final int state = tgpaManager.getSupportState();
        if (0 == state) {
            LogUtil.debug("binder protocol v2 is support.");
            supported = true;
            return VendorErrCode.SUCCESS;
        } else if (1 == state) {
            LogUtil.debug("binder protocol v2 auth failed.");
            return VendorErrCode.TGPA_BINDER_AUTH_FAILED;
        } else if (-1 == state) {
            LogUtil.debug("binder protocol v2 is not support.");
            return VendorErrCode.TGPA_BINDER_NOT_SUPPORT;
        } else {
            LogUtil.debug("binder protocol v2 sdk check failed.");
            return VendorErrCode.FAILED;
        }
    }

    @Override
    public void updateGameInfo(int stage, String data) {
        if (supported) {
            updateGameInfo(buildJsonData(stage, data, VendorBridgeType.TGPABINDER_INTERNATIONAL));
        }
    }

    @Override
    public void updateGameInfo(String data) {
        // Null and strings of two characters or fewer are dropped; for example "{}" has length 2
        // and is never sent.
        if (supported && null != data && data.length() > 2) {
            LogUtil.debug("binder v2 update game json: %s", data);
            tgpaManager.updateGameInfo(data);
        }
    }

    @Override
    public void updateGameInfo(HashMap<Integer, String> data) {
        if (supported) {
            updateGameInfo(buildGameInfoJson(data, VendorBridgeType.TGPABINDER_INTERNATIONAL));
        }
    }

    @Override
    public String getSystemData(VendorKey key, String value) {
        // Stays null while unsupported. Otherwise STRATEGY_SUPPORT uses the dedicated strategy
        // call, and all other keys are looked up by key.getKey() with value passed through.
        String info = null;
        if (supported) {
            switch (key) {
                // v2 获取支持策略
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
        return true;
    }

    @Override
    public void updateGameInfoToSSP(int stage, String data) {
        // SSP updates reuse the normal path, so they too are dropped until isAvailable has
        // succeeded.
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
