/*
 * Receives data pushed by the version-1 system service and forwards it to the owning bridge's
 * callback, translating known type strings to VendorKeys and passing unknown types on under their
 * raw name.
 */
package com.belmeno.mgpa.vendor.utils;

import com.belmeno.mgpa.vendor.VendorKey;

/**
 * standard sdk v1版本回调函数的对象，用于接收系统服务上报的数据
 */
public final class StandardBinderV1Callback extends SystemCallback2.Stub {

    public final StandardBinderV1Bridge bridge;

    public StandardBinderV1Callback(StandardBinderV1Bridge binderBridge) {
        bridge = binderBridge;
    }


    /**
     * Any exception, including the one a null type raises in the string switch, is logged and the
     * event dropped.
     */
    @Override
    public void systemCallBack(String type, String data) {
        try {
            LogUtil.debug("standard binder v1: callback type: %s, value: %s ", type, String.valueOf(data));

            VendorKey vendorKey;
            switch (type) {
                case "thermal":
                    vendorKey = VendorKey.TEMPERATURE_LEVEL;
                    break;

                case "sta_status":
                    vendorKey = VendorKey.STA_STATUS;
                    break;

                case "bss_list":
                    vendorKey = VendorKey.AVAILABLE_BSS_LIST;
                    break;

                // Input and display events are only logged, never forwarded.
                case "input":
                    LogUtil.debug("input: %s", data);
                    return;

                case "display":
                    LogUtil.debug("display: %s", data);
                    return;

                // The service's payload is discarded; a low-battery event always arrives as
                // FREQUENCY_SIGNAL with value "1".
                case "low_battery":
                    data = "1";
                    vendorKey = VendorKey.FREQUENCY_SIGNAL;
                    break;

                default:
                    vendorKey = VendorKey.UNKNOWN;
                    break;
            }

            if (vendorKey != VendorKey.UNKNOWN) {
                bridge.callback.onUpdatePhoneInfo(vendorKey, data);
            } else {
                bridge.callback.onUpdatePhoneInfo(type, data);
            }
        } catch (Exception e) {
            LogUtil.debug("standard binder v1 callback exception.");
        }
    }

}
