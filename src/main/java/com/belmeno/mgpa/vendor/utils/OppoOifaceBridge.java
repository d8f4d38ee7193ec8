/*
 * Connects to the vendor oiface game service and relays game info and system queries to it as
 * JSON. checkVendorServer looks the service up by name through the hidden
 * android.os.ServiceManager using reflection, then registers a client and probes it. It reports
 * the outcome synchronously to an OifaceBindCallback built over serviceHolder and bindCallback.
 * bindCallback verifies the service by version, registers an OppoCallbackHandler, reports success
 * and hardware data, and always ends with checkSuccessor. serviceHolder keeps the proxy and its
 * type for later calls, and serviceAvailable, set by isAvailable, gates every outgoing call.
 */
package com.belmeno.mgpa.vendor.utils;

import android.content.Context;
import android.os.DeadObjectException;
import android.os.IBinder;
import android.os.IInterface;
import android.util.Log;

import com.belmeno.mgpa.vendor.VendorBridgeType;
import com.belmeno.mgpa.vendor.VendorErrCode;
import com.belmeno.mgpa.vendor.VendorKey;

import java.lang.reflect.Method;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * oppo oiface service bridge implement!
 */

public final class OppoOifaceBridge extends VendorBridgeBase {

    /**
     * Set to true only by isAvailable, when a version is returned; it gates updates and queries.
     */
    public boolean serviceAvailable = false;

    /**
     * Read on every call; a null service or a NONE type turns the call into a log line.
     */
    public final ServiceHolder serviceHolder = new ServiceHolder();

    public final ServiceBindCallback bindCallback = new ServiceBindCallback() {
        @Override
        public final void onDisconnected() {
            LogUtil.debug("oppo bind service failed, sdk is not available.");
            // A failed bind still advances to checkSuccessor.
            OppoOifaceBridge.this.checkSuccessor();
        }

        @Override
        public final void onConnected() {
            // Besides the check, isAvailable sets serviceAvailable here; skipping it would leave
            // every later update and query disabled.
            if (VendorErrCode.SUCCESS == OppoOifaceBridge.this.isAvailable()) {
                LogUtil.debug("oppo bind oiface service success, sdk is available.");

                // Registration happens before success is reported, since the SDK log in
                // registerCallback asks for it soon after binding.
                OppoOifaceBridge.this.registerCallback();

                OppoOifaceBridge.this.callback.onConnectSuccess(OppoOifaceBridge.this);

                VendorKey key = VendorKey.STRATEGY_SUPPORT;
                ServiceHolder holder = OppoOifaceBridge.this.serviceHolder;
                GameServiceBase proxy = holder.service;
                String hardwareData;
                if (proxy != null && holder.serviceType != ServiceType.NONE) {
                    hardwareData = proxy.getHardwareData();
                } else {
                    Log.d("GameManager", "game service is not available");
                    hardwareData = null;
                }
                // Hardware data goes out as STRATEGY_SUPPORT and is null when the proxy is
                // unusable.
                OppoOifaceBridge.this.callback.onUpdatePhoneInfo(key, hardwareData);
            } else {
                LogUtil.debug("oppo sdk is not available.");
            }

            OppoOifaceBridge.this.checkSuccessor();
        }
    };

    @Override
    public final String getSSPHardwareData() {
        return "ERROR";
    }

    @Override
    public final boolean isSSPAvailable() {
        // Reports SSP as available unconditionally, while getSSPHardwareData still returns ERROR.
        return true;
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
        // The length test drops empty JSON: {} has length 2 and is not sent.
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

        // oiface may not support keys from SUPPORT_DUAL_WIFI on
        if (key.getKey() >= VendorKey.SUPPORT_DUAL_WIFI.getKey()) {
            // Keys are compared by number, so SUPPORT_DUAL_WIFI and every key numbered above it
            // return null without contacting the service.
            LogUtil.debug("oppo oiface maybe don't support this func, key: " + key.getKey());
            return null;
        }

        try {
            JSONObject reqJsonObj = new JSONObject();
            // The request maps the key's string name to param in a single JSON field.
            reqJsonObj.put(key.getKeyStr(), param);
            String request = reqJsonObj.toString();
            GameServiceBase proxy = serviceHolder.service;
            String result = null;
            if (proxy != null && serviceHolder.serviceType != ServiceType.NONE) {
                result = proxy.querySystemData(request);
            } else {
                Log.d("GameManager", "game service is not available");
            }
            return result;
        } catch (Throwable e) {
            // Exceptions are logged and turn into a null result, the same as an unavailable
            // service.
            LogUtil.debug("oppo get system data exception!");
        }

        return null;
    }

    @Override
    public final void checkVendorServer() {
        ServiceHolder holder = this.serviceHolder;
        Context appContext = AppUtil.getAppContext();
        ServiceBindCallback bindCallback = this.bindCallback;
        Log.d("GameManager", "try to bind service oiface");
        OifaceService connector = new OifaceService();
        OifaceBindCallback bindListener = new OifaceBindCallback(holder, connector, bindCallback);
        boolean bound = true;
        // With no context nothing is looked up and neither listener method runs, so checkSuccessor
        // is not reached through this call.
        if (appContext == null) {
            Log.e("OIfaceService", "context is null.");
            bound = false;
        } else {
            // The listener is attached before the lookup so that every result branch below can
            // report through it.
            connector.bindListener = bindListener;
            boolean serviceFound;
            try {
                // look up the oiface binder through the hidden ServiceManager
                Method checkService = Class.forName("android.os.ServiceManager")
                        .getDeclaredMethod("checkService", String.class);
                // checkService is not public API, so it is fetched reflectively and made
                // accessible; any failure here counts as the service not being found.
                checkService.setAccessible(true);
                // A null binder means nothing is registered under the name oiface; service then
                // stays null and registration below fails.
                IBinder binder = (IBinder) checkService.invoke(null, "oiface");
                IOIfaceService service;
                if (binder == null) {
                    service = null;
                } else {
                    IInterface localInterface = binder.queryLocalInterface("com.oppo.oiface.IOIfaceService");
                    // A binder in the same process is used directly; otherwise calls are
                    // marshalled through the Stub.Proxy.
                    service = localInterface != null && localInterface instanceof IOIfaceService
                            ? (IOIfaceService) localInterface
                            : new IOIfaceService.Stub.Proxy(binder);
                }
                connector.service = service;
                serviceFound = true;
            } catch (Exception e) {
                Log.e("OIfaceService", "can't find oiface service");
                serviceFound = false;
            }
            if (serviceFound) {
                IOIfaceService service = connector.service;
                boolean registered;
                if (service != null) {
                    try {
                        // The client callback is registered first, then currentPackage is called
                        // as a probe; failure of either call fails registration.
                        service.registerClient(connector.clientCallback);
                        connector.service.currentPackage();
                        registered = true;
                    } catch (DeadObjectException e) {
                        Log.d("OIfaceService", "game service current package err: " + e);
                        // A dead remote process clears the service reference, so later calls do
                        // not use the stale binder.
                        connector.service = null;
                        registered = false;
                    } catch (Throwable e) {
                        // Any other error fails registration but keeps the service reference.
                        Log.d("OIfaceService", "current package error" + e);
                        registered = false;
                    }
                } else {
                    registered = false;
                }
                // Only a successful register and probe reports onConnected; every other outcome
                // reports onDisconnected.
                if (registered) {
                    connector.bindListener.onConnected();
                } else {
                    connector.bindListener.onDisconnected();
                    bound = false;
                }
            } else {
                connector.bindListener.onDisconnected();
                bound = false;
            }
        }
        // bound only decides whether this final failure line is logged, because the listener has
        // already been notified above.
        if (!bound) {
            Log.d("GameManager", "bind oiface service failed!");
        }
    }

    @Override
    public final VendorErrCode isAvailable() {
        GameServiceBase proxy = serviceHolder.service;
        String version;
        if (proxy != null && serviceHolder.serviceType != ServiceType.NONE) {
            version = proxy.getVersion();
        } else {
            Log.d("GameManager", "game service is not available");
            version = null;
        }
        // A non-null version is the only availability test, and it sets serviceAvailable to true.
        if (version != null) {
            serviceAvailable = true;
            return VendorErrCode.SUCCESS;
        } else {
            return VendorErrCode.OPPO_MOBILE_NOT_SUPPORT_SDK;
        }
    }

    @Override
    public final VendorBridgeType getBridgeType() {
        return VendorBridgeType.OPPO;
    }

    private void registerCallback() {
        LogUtil.debug("oppo sdk should register callback timely after bind success, the app's certify will be done.");
        // A new OppoCallbackHandler is created for each registration and routes pushed content
        // back through this bridge.
        OppoCallbackHandler callbackHandler = new OppoCallbackHandler(this);
        GameServiceBase proxy = serviceHolder.service;
        if (proxy != null && serviceHolder.serviceType != ServiceType.NONE) {
            proxy.setCallback(callbackHandler);
        } else {
            Log.d("GameManager", "game service is not available");
        }
    }
}
