/*
 * Forwards system events from the v2 binder service to the owning BinderV2Bridge's listener.
 * thermal becomes TEMPERATURE_LEVEL, low_battery becomes FREQUENCY_SIGNAL, display and input are
 * only logged, and any other type is passed through under its own name.
 */
package com.belmeno.mgpa.vendor.utils;

import com.belmeno.mgpa.vendor.VendorKey;
import com.belmeno.mgpa.vendorsdk.v2_0.ICallBack;

/**
 * binder server 系统信息回调
 *
 */
public final class BinderV2Callback extends ICallBack.Stub {
    public final BinderV2Bridge bridge;

    public BinderV2Callback(BinderV2Bridge bridge) {
        this.bridge = bridge;
    }

    @Override
    public void systemCallBack(String type, String value) {
        // The catch also covers a null type, because switching on a null String throws; the event
        // is then dropped after a log line.
        try {
            LogUtil.debug("binder protocol v2: callback type: %s, value: %s ", type, String.valueOf(value));
            switch (type) {
                case "thermal":
                    bridge.callback.onUpdatePhoneInfo(VendorKey.TEMPERATURE_LEVEL, value);
                    break;
                case "low_battery":
                    bridge.callback.onUpdatePhoneInfo(VendorKey.FREQUENCY_SIGNAL, "1");
                    break;
                case "display":
                    LogUtil.debug("display=" + value);
                    break;
                case "input":
                    LogUtil.debug("input=" + value);
                    break;
                default:
                    bridge.callback.onUpdatePhoneInfo(type, value);
                    break;
            }
        } catch (Exception e) {
            LogUtil.debug("binder protocol v2 callback exception.");
        }
    }
}
