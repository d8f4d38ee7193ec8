/*
 * Forwards system events from the standard binder v2 service to the listener of its
 * StandardBinderV2Bridge host. It uses the same mapping as the other binder callbacks, plus
 * bss_list to AVAILABLE_BSS_LIST and sta_status to STA_STATUS.
 */
package com.belmeno.mgpa.vendor.utils;

import com.belmeno.mgpa.vendor.VendorKey;

/**
 * standard binder server 系统信息回调
 *
 */
public final class StandardBinderV2Callback extends SystemCallback2.Stub {
    public final StandardBinderV2Bridge host;

    public StandardBinderV2Callback(StandardBinderV2Bridge host) {
        this.host = host;
    }

    @Override
    public void systemCallBack(String type, String value) {
        try {
            LogUtil.debug("standard binder v2: callback type: %s, value: %s ", type, String.valueOf(value));
            switch (type) {
                case "thermal":
                    host.callback.onUpdatePhoneInfo(VendorKey.TEMPERATURE_LEVEL, value);
                    break;
                case "low_battery":
                    // The incoming value is ignored here; the listener always gets "1" for a
                    // low-battery event.
                    host.callback.onUpdatePhoneInfo(VendorKey.FREQUENCY_SIGNAL, "1");
                    break;
                case "display":
                    LogUtil.debug("display=" + value);
                    break;
                case "input":
                    LogUtil.debug("input=" + value);
                    break;
                case "bss_list":
                    host.callback.onUpdatePhoneInfo(VendorKey.AVAILABLE_BSS_LIST, value);
                    break;
                case "sta_status":
                    host.callback.onUpdatePhoneInfo(VendorKey.STA_STATUS, value);
                    break;
                default:
                    // Unmapped types are forwarded with the raw type string as the key, so a new
                    // event type needs no change here unless it should map to a VendorKey.
                    host.callback.onUpdatePhoneInfo(type, value);
                    break;
            }
        } catch (Exception e) {
            LogUtil.debug("standard binder v2 callback exception.");
        }
    }
}
