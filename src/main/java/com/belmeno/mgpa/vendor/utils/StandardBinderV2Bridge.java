/*
 * Version-2 counterpart of the v1 bridge with the same flow. It binds through a connector created
 * for protocol version 2; isAvailable refreshes connectionState and sets supported on state 0. It
 * then reports connection success, registers a StandardBinderV2Callback and fetches the support
 * strategy. Updates are serialised with the shared JSON builders tagged STANDARD_BINDER_V2 and,
 * like queries, reach the service only while supported is set, connectionState is 0 and the
 * service is non-null; RemoteExceptions are swallowed.
 */
package com.belmeno.mgpa.vendor.utils;

import android.os.RemoteException;

import com.belmeno.mgpa.vendor.VendorBridgeType;
import com.belmeno.mgpa.vendor.VendorErrCode;
import com.belmeno.mgpa.vendor.VendorKey;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * StandardBinderV2.0版本厂商适配类
 */
public final class StandardBinderV2Bridge extends VendorBridgeBase {

    /**
     * Its connectionState and service are read by every method here and overwritten by each
     * isAvailable call.
     */
    public final VendorServiceConnector binder = new VendorServiceConnector(2);

    /**
     * Becomes true on the first state-0 check and is not reset in this class.
     */
    public boolean supported = false;

    /**
     * Bind and timeout both call checkSuccessor, and the first of them hands the check on; the
     * timer always fires after 1000 ms.
     */
    @Override
    public void checkVendorServer() {
        // 1.绑定服务
        binder.bind(AppUtil.getAppContext(), new BindCallback() {
            @Override
            public void bindCallBack() {
                // Logged on every bind callback, before and regardless of the availability result;
                // a failed check logs nothing further here.
                LogUtil.debug("standard binder v2, register callback success.");

                if (StandardBinderV2Bridge.this.isAvailable() == VendorErrCode.SUCCESS) {
                    callback.onConnectSuccess(StandardBinderV2Bridge.this);

                    // 注册回调
                    StandardBinderV2Callback systemCallback = new StandardBinderV2Callback(StandardBinderV2Bridge.this);
                    if (binder.connectionState == 0) {
                        IVendorService service = binder.service;
                        if (service != null) {
                            try {
                                service.registerCallback(systemCallback);
                            } catch (RemoteException e) {
                            }
                        }
                    }

                    // 获取支持数据
                    String supportStrategy = null;
                    if (binder.connectionState == 0) {
                        IVendorService service = binder.service;
                        if (service != null) {
                            try {
                                supportStrategy = service.getSupportStrategy();
                            } catch (RemoteException e) {
                                supportStrategy = null;
                            }
                        }
                    }
                    // Sent with null when the service is gone, not in state 0, or the query
                    // throws.
                    callback.onUpdatePhoneInfo(VendorKey.STRATEGY_SUPPORT, supportStrategy);
                }

                // Runs after the bind callback whatever the outcome, in addition to the timer's
                // call after 1000 ms.
                StandardBinderV2Bridge.this.checkSuccessor();
            }
        });

        // 2.设置超时，判断当前服务是否可用
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                LogUtil.debug("standard binder v2 bind timeout, is not available.");

                // 检测后续服务是否可用
                checkSuccessor();
            }
        }, 1000L);
    }


    @Override
    public VendorBridgeType getBridgeType() {
        return VendorBridgeType.STANDARD_BINDER_V2;
    }


    @Override
    public void updateGameInfo(HashMap<Integer, String> gameInfoMap) {
        if (supported) {
            updateGameInfo(VendorBridgeBase.buildGameInfoJson(gameInfoMap, VendorBridgeType.STANDARD_BINDER_V2));
        }
    }

    @Override
    public void updateGameInfo(int key, String value) {
        if (supported) {
            updateGameInfo(VendorBridgeBase.buildJsonData(key, value, VendorBridgeType.STANDARD_BINDER_V2));
        }
    }


    @Override
    public void updateGameInfo(String jsonData) {
        // Null and anything of two characters or fewer, such as "{}", are not sent.
        if (supported && jsonData != null && jsonData.length() > 2) {
            LogUtil.debug("binder v2 update game json: %s", jsonData);
            if (binder.connectionState == 0) {
                IVendorService service = binder.service;
                if (service != null) {
                    try {
                        service.updateGameInfo(jsonData);
                    } catch (RemoteException e) {
                    }
                }
            }
        }
    }


    /**
     * Returns null unless supported, connected in state 0 and the remote call succeeds;
     * STRATEGY_SUPPORT ignores content and uses getSupportStrategy, other keys go to getSystemData
     * by integer key.
     */
    @Override
    public String getSystemData(VendorKey vendorKey, String content) {
        String result = null;
        if (supported) {
            switch (vendorKey) {
                case STRATEGY_SUPPORT:
                    if (binder.connectionState == 0) {
                        IVendorService service = binder.service;
                        if (service != null) {
                            try {
                                result = service.getSupportStrategy();
                            } catch (RemoteException e) {
                            }
                        }
                    }
                    break;

                default:
                    int key = vendorKey.getKey();
                    if (binder.connectionState == 0) {
                        IVendorService service = binder.service;
                        if (service != null) {
                            try {
                                result = service.getSystemData(key, content);
                            } catch (RemoteException e) {
                            }
                        }
                    }
                    break;
            }
        }
        return result;
    }


    @Override
    public VendorErrCode isAvailable() {
        // 刷新系统服务的支持状态，服务未连接时视为不支持
        try {
            IVendorService service = binder.service;
            if (service != null) {
                // On a RemoteException the previous connectionState is kept and evaluated below.
                binder.connectionState = service.getSupportState();
            } else {
                binder.connectionState = -1;
            }
        } catch (RemoteException e) {
        }

        // 1 means authentication failed, -1 (also forced when no service is bound) means
        // unsupported, 0 means supported, and any other state is a generic failure.
        switch (binder.connectionState) {
            case 1:
                LogUtil.debug("standard binder v2 auth failed.");
                return VendorErrCode.TGPA_BINDER_AUTH_FAILED;

            case -1:
                LogUtil.debug("standard binder v2 is not support.");
                return VendorErrCode.TGPA_BINDER_NOT_SUPPORT;

            case 0:
                LogUtil.debug("standard binder v2 is support.");
                supported = true;
                return VendorErrCode.SUCCESS;

            default:
                LogUtil.debug("standard binder v2 sdk check failed.");
                return VendorErrCode.FAILED;
        }
    }


    /**
     * SSP is reported available and its updates reuse the ordinary path; getSSPHardwareData always
     * returns "ERROR".
     */
    @Override
    public boolean isSSPAvailable() {
        return true;
    }

    @Override
    public void updateGameInfoToSSP(HashMap<Integer, String> gameInfoMap) {
        updateGameInfo(gameInfoMap);
    }

    @Override
    public void updateGameInfoToSSP(int key, String value) {
        updateGameInfo(key, value);
    }

    @Override
    public String getSSPHardwareData() {
        return "ERROR";
    }
}
