/*
 * Binds to the vendor cosa game service and relays game information and system queries to it as
 * JSON. checkVendorServer starts the bind, and the outcome arrives at bindCallback. On success,
 * bindCallback verifies the service by its version, registers an OppoCosaCallback to receive
 * pushed data, and reports the connection and the hardware data; in every case it then calls
 * checkSuccessor. serviceHolder holds the bound proxy and its type, and each call into the service
 * first checks that the proxy is non-null and the type is not NONE. serviceAvailable, set only by
 * isAvailable, gates all outgoing calls.
 */
package com.belmeno.mgpa.vendor.utils;

import android.content.Context;
import android.util.Log;

import com.belmeno.mgpa.vendor.VendorBridgeType;
import com.belmeno.mgpa.vendor.VendorErrCode;
import com.belmeno.mgpa.vendor.VendorKey;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * oppo cosa service bridge implement!
 */

public final class OppoCosaBridge extends VendorBridgeBase {

    /**
     * Becomes true the first time isAvailable sees a version string; nothing in this class sets it
     * back to false.
     */
    public boolean serviceAvailable = false;

    /**
     * Filled in by the bind path; its service and serviceType are read on every call into the
     * vendor service.
     */
    public final ServiceHolder serviceHolder = new ServiceHolder();

    public final ServiceBindCallback bindCallback = new ServiceBindCallback() {
        @Override
        public final void onDisconnected() {
            LogUtil.debug("bind cosa service failed, service is not available.");
            // A failed bind still calls checkSuccessor, so the check moves on.
            OppoCosaBridge.this.checkSuccessor();
        }

        @Override
        public final void onConnected() {
            // isAvailable is also called here for its side effect: it sets serviceAvailable, and
            // without that every later update and query is dropped.
            if (VendorErrCode.SUCCESS == OppoCosaBridge.this.isAvailable()) {
                LogUtil.debug("bind cosa service success, service is available.");

                // The callback is registered before success is reported, following the SDK rule
                // logged in registerCallback.
                OppoCosaBridge.this.registerCallback();

                OppoCosaBridge.this.callback.onConnectSuccess(OppoCosaBridge.this);

                VendorKey key = VendorKey.STRATEGY_SUPPORT;
                ServiceHolder holder = OppoCosaBridge.this.serviceHolder;
                GameServiceBase proxy = holder.service;
                String hardwareData;
                if (proxy != null && holder.serviceType != ServiceType.NONE) {
                    hardwareData = proxy.getHardwareData();
                } else {
                    Log.d("GameManager", "game service is not available");
                    hardwareData = null;
                }
                // The hardware data is reported as STRATEGY_SUPPORT and is null if the proxy is
                // unusable.
                OppoCosaBridge.this.callback.onUpdatePhoneInfo(key, hardwareData);
            } else {
                LogUtil.debug("cosa service is not available.");
            }

            // Runs whether or not the service proved usable.
            OppoCosaBridge.this.checkSuccessor();
        }
    };

    @Override
    public final String getSSPHardwareData() {
        return "ERROR";
    }

    @Override
    public final void updateGameInfoToSSP(int key, String value) {
        updateGameInfo(key, value);
    }

    @Override
    public final void updateGameInfoToSSP(HashMap<Integer, String> values) {
        updateGameInfo(values);
    }

    @Override
    public final void updateGameInfo(int key, String value) {
        if (serviceAvailable) {
            updateGameInfo(buildJsonData(key, value, getBridgeType()));
        }
    }

    @Override
    public final void updateGameInfo(HashMap<Integer, String> values) {
        if (serviceAvailable) {
            updateGameInfo(buildGameInfoJson(values, getBridgeType()));
        }
    }

    @Override
    public final void updateGameInfo(String json) {
        // The length test above 2 drops empty objects: {} has length 2 and is not sent.
        if (serviceAvailable && json != null && json.length() > 2) {
            LogUtil.debug("oppo update game json: %s", json);
            GameServiceBase proxy = serviceHolder.service;
            if (proxy != null && serviceHolder.serviceType != ServiceType.NONE) {
                proxy.updateGameInfo(json);
            } else {
                Log.d("GameManager", "game service is not available");
            }
        }
    }

    @Override
    public final String getSystemData(VendorKey key, String param) {
        if (!serviceAvailable) {
            return null;
        }

        try {
            JSONObject reqJsonObj = new JSONObject();
            // The query is a one-field object that maps the key's string name to param.
            reqJsonObj.put(key.getKeyStr(), param);
            LogUtil.debug("oppo get system data: " + reqJsonObj.toString());
            String request = reqJsonObj.toString();
            GameServiceBase proxy = serviceHolder.service;
            String result = null;
            if (proxy != null && serviceHolder.serviceType != ServiceType.NONE) {
                // The result is whatever the service returns, or null when the proxy is unusable.
                result = proxy.querySystemData(request);
            } else {
                Log.d("GameManager", "game service is not available");
            }
            return result;
        } catch (Throwable e) {
            // Any exception while building or querying yields null, the same as an unavailable
            // service.
            LogUtil.error("oppo get system data exception!");
        }

        return null;
    }

    @Override
    public final void checkVendorServer() {
        ServiceHolder holder = this.serviceHolder;
        Context appContext = AppUtil.getAppContext();
        ServiceBindCallback bindCallback = this.bindCallback;
        Log.d("GameManager", "try to bind service cosa");
        CosaService binder = new CosaService();
        // When bindService returns false, the type is reset to NONE so every proxy check fails,
        // and onDisconnected runs at once so checkSuccessor is still reached.
        if (!binder.bindService(appContext, new CosaBindCallback(holder, binder, bindCallback))) {
            Log.d("GameManager", "bind cosa service failed!");
            holder.serviceType = ServiceType.NONE;
            bindCallback.onDisconnected();
        }
    }

    @Override
    public final VendorErrCode isAvailable() {
        GameServiceBase proxy = serviceHolder.service;
        String version;
        if (proxy != null && serviceHolder.serviceType != ServiceType.NONE) {
            // A non-null version is the only availability test, and calling this method is what
            // sets serviceAvailable.
            version = proxy.getVersion();
        } else {
            Log.d("GameManager", "game service is not available");
            version = null;
        }
        if (version != null) {
            serviceAvailable = true;
            return VendorErrCode.SUCCESS;
        } else {
            // Returned both when the proxy is missing and when it reports no version.
            return VendorErrCode.OPPO_MOBILE_NOT_SUPPORT_SDK;
        }
    }

    @Override
    public final VendorBridgeType getBridgeType() {
        return VendorBridgeType.OPPO_COSA;
    }

    private void registerCallback() {
        LogUtil.debug("oppo sdk should register callback timely after bind success, the app's certify will be done.");
        // A new OppoCosaCallback is created for each registration and routes pushed content back
        // through this bridge's callback.
        OppoCosaCallback cosaCallback = new OppoCosaCallback(this);
        GameServiceBase proxy = serviceHolder.service;
        if (proxy != null && serviceHolder.serviceType != ServiceType.NONE) {
            proxy.setCallback(cosaCallback);
        } else {
            Log.d("GameManager", "game service is not available");
        }
    }
}
