/*
 * Receives system events pushed by the v1 binder service and forwards them to the listener of the
 * owning BinderV1Bridge, using a VendorKey where a mapping exists and the raw type otherwise.
 */
package com.belmeno.mgpa.vendor.utils;

import com.belmeno.mgpa.vendor.VendorKey;
import com.tencent.tgpa.v1_0.ICallBack;

/**
 * binder server 系统信息回调
 *
 */
public final class BinderV1Callback extends ICallBack.Stub {
    public final BinderV1Bridge bridge;

    public BinderV1Callback(BinderV1Bridge bridge) {
        this.bridge = bridge;
    }

    @Override
    public void systemCallBack(String type, String value) {
        // Switching on a null type throws, and that exception is caught here like any other, so
        // the event is logged and dropped instead of propagating to the binder caller.
        try {
            LogUtil.debug("binder protocol v1: callback type: %s, value: %s ", type, String.valueOf(value));
            switch (type) {
                case "thermal":
                    bridge.callback.onUpdatePhoneInfo(VendorKey.TEMPERATURE_LEVEL, value);
                    break;
                case "low_battery":
                    // The incoming value is ignored; the listener always gets "1" for a
                    // low-battery event.
                    bridge.callback.onUpdatePhoneInfo(VendorKey.FREQUENCY_SIGNAL, "1");
                    break;
                case "display":
                    LogUtil.debug("display: %s", value);
                    break;
                case "input":
                    LogUtil.debug("input: %s", value);
                    break;
                default:
                    bridge.callback.onUpdatePhoneInfo(type, value);
                    break;
            }
        } catch (Exception e) {
            LogUtil.debug("binder protocol v1 callback exception.");
        }
    }
}
