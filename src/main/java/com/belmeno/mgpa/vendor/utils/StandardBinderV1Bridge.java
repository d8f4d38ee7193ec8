/*
 * Connects to a system vendor service over a version-1 binder. checkVendorServer binds
 * asynchronously; once bound, isAvailable reads the service's support state into the shared
 * connector and sets supported on state 0. Only then is connection success reported, a
 * StandardBinderV1Callback registered for pushed system data and the support strategy fetched.
 * Every later update or query requires supported, connectionState 0 and a non-null service, and
 * swallows RemoteException, so calls made before a successful check or while the service reports
 * another state do nothing or return null.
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
 * StandardBinder v1版本的适配类,用于处理与系统sdk v1版本的适配逻辑
 */
public final class StandardBinderV1Bridge extends VendorBridgeBase {

    /**
     * Connector for protocol version 1; its connectionState and service are read on every call and
     * refreshed by isAvailable.
     */
    public final VendorServiceConnector binder = new VendorServiceConnector(1);

    /**
     * Set true by isAvailable on state 0 and not cleared in this class, so once set, only the
     * connectionState checks keep calls from reaching a service whose state later changes.
     */
    public boolean supported = false;


    /**
     * Binds asynchronously and also arms a 1000 ms timer that calls checkSuccessor
     * unconditionally; whichever of the bind callback and the timeout comes first hands the check
     * on.
     */
    @Override
    public void checkVendorServer() {
        // 1.绑定服务
        binder.bind(AppUtil.getAppContext(), new BindCallback() {
            @Override
            public void bindCallBack() {
                // isAvailable refreshes connectionState from the live service, so the state-0 checks
                // below see the fresh value.
                if (StandardBinderV1Bridge.this.isAvailable() == VendorErrCode.SUCCESS) {
                    LogUtil.debug("standard binder v1, bind service success.");

                    callback.onConnectSuccess(StandardBinderV1Bridge.this);

                    // 注册回调
                    StandardBinderV1Callback systemCallback = new StandardBinderV1Callback(StandardBinderV1Bridge.this);
                    // A RemoteException here is ignored, leaving the bridge connected but without
                    // pushed data.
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
                    // STRATEGY_SUPPORT is reported even when the query failed or the service is
                    // gone, with a null value.
                    callback.onUpdatePhoneInfo(VendorKey.STRATEGY_SUPPORT, supportStrategy);
                } else {
                    LogUtil.debug("standard binder v1, bind service failed.");
                }
                // Called on both the success and failure paths, and the timer below calls it too,
                // so checkSuccessor can run twice for one check.
                StandardBinderV1Bridge.this.checkSuccessor();
            }
        });

        // 2.设置超时，判断当前服务是否可用
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                LogUtil.debug("standard binder v1 bind timeout, is not available.");

                // 检测后续服务是否可用
                checkSuccessor();
            }
        }, 1000L);
    }


    /**
     * 获取当前系统服务类型
     *
     * @return 系统服务类型
     */
    @Override
    public VendorBridgeType getBridgeType() {
        return VendorBridgeType.STANDARD_BINDER_V1;
    }


    /**
     * Serialises the map with the shared builder tagged STANDARD_BINDER_V1; the string overload
     * then applies the connection checks.
     */
    @Override
    public void updateGameInfo(HashMap<Integer, String> gameInfoMap) {
        if (supported) {
            updateGameInfo(VendorBridgeBase.buildGameInfoJson(gameInfoMap, VendorBridgeType.STANDARD_BINDER_V1));
        }
    }


    @Override
    public void updateGameInfo(int key, String value) {
        if (supported) {
            updateGameInfo(VendorBridgeBase.buildJsonData(key, value, VendorBridgeType.STANDARD_BINDER_V1));
        }
    }

    @Override
    public void updateGameInfo(String jsonData) {
        // Null and strings of two characters or fewer, such as "{}", are not sent.
        if (supported && jsonData != null && jsonData.length() > 2) {
            LogUtil.debug("binder v1 update game json: %s", jsonData);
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
     * STRATEGY_SUPPORT uses getSupportStrategy and ignores content, while every other key goes to
     * getSystemData as its integer key with content.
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
                // If this call throws, connectionState keeps its previous value and the switch below
                // acts on that stale state.
                binder.connectionState = service.getSupportState();
            } else {
                binder.connectionState = -1;
            }
        } catch (RemoteException e) {
        }

        // State 1 is an authentication failure, -1 (also forced when no service is bound) is
        // unsupported, 0 is supported, and any other value is a generic failure.
        switch (binder.connectionState) {
            case 1:
                LogUtil.debug("standard binder v1 auth failed.");
                return VendorErrCode.TGPA_BINDER_AUTH_FAILED;

            case -1:
                LogUtil.debug("standard binder v1 is not support.");
                return VendorErrCode.TGPA_BINDER_NOT_SUPPORT;

            case 0:
                LogUtil.debug("standard binder v1 is support.");
                supported = true;
                return VendorErrCode.SUCCESS;

            default:
                LogUtil.debug("standard binder v1 sdk check failed.");
                return VendorErrCode.FAILED;
        }
    }


    /**
     * SSP is reported available; the SSP updates forward to the ordinary updates, while hardware
     * data is the constant "ERROR".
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
