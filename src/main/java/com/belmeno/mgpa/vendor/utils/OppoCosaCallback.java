/*
 * Receives content pushed by the cosa service as JSON text and turns it into onUpdatePhoneInfo
 * calls on the owning bridge's callback. The branches are tested in order, so the first matching
 * marker decides how the whole message is handled.
 */
package com.belmeno.mgpa.vendor.utils;

import com.belmeno.mgpa.vendor.VendorKey;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * cosa callback handler
 */
public final class OppoCosaCallback implements ContentCallback {

    public final OppoCosaBridge bridge;

    public OppoCosaCallback(OppoCosaBridge bridge) {
        this.bridge = bridge;
    }

    @Override
    public final void onContent(String content) {
        try {
            LogUtil.debug("oppo callback content: %s", content);
            JSONObject data = new JSONObject(content);
            // A message with IsSupport is passed on whole and unparsed under STRATEGY_SUPPORT.
            if (data.has("IsSupport")) {
                bridge.callback.onUpdatePhoneInfo(VendorKey.STRATEGY_SUPPORT, content);
            } else if (data.has("cpuLevel")) {
                // cpuLevel is reported under TEMPERATURE_LEVEL.
                bridge.callback.onUpdatePhoneInfo(VendorKey.TEMPERATURE_LEVEL, data.getString("cpuLevel"));
            } else if (data.has(VendorKey.STA_STATUS.getKeyStr()) || data.has(VendorKey.AVAILABLE_BSS_LIST.getKeyStr())) {
                // If both network keys are present, only STA_STATUS is reported, and
                // AVAILABLE_BSS_LIST in the same message is ignored.
                VendorKey key = data.has(VendorKey.STA_STATUS.getKeyStr()) ? VendorKey.STA_STATUS : VendorKey.AVAILABLE_BSS_LIST;
                String value = data.getString(key.getKeyStr());
                bridge.callback.onUpdatePhoneInfo(key, value);
            } else {
                Iterator<String> iterator = data.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    VendorKey vendorKey = VendorKey.getVendorKey(key);
                    // Other keys go out one by one, as a VendorKey when known and by raw name
                    // otherwise.
                    if (vendorKey != VendorKey.UNKNOWN) {
                        bridge.callback.onUpdatePhoneInfo(vendorKey, data.getString(key));
                    } else {
                        bridge.callback.onUpdatePhoneInfo(key, data.getString(key));
                    }
                }
            }
        } catch (Exception e) {
            // A parse error drops the message and any keys not yet handled.
            LogUtil.debug("oppo callback content parse json exception.");
        }

    }

}
