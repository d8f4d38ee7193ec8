/*
 * Parses JSON strings delivered by a vendor callback and forwards them to the holder's callback as
 * phone-info updates. A payload containing "IsSupport" is passed whole as the strategy-support
 * entry. One containing "cpuLevel" sends only that field as the temperature level. Any other
 * object is split into one update per key.
 */
package com.belmeno.mgpa.vendor.utils;

import com.belmeno.mgpa.vendor.VendorKey;

import java.util.Iterator;

import org.json.JSONObject;

public final class OppoCallbackHandler implements ContentCallback {

    public final OppoOifaceBridge holder;

    public OppoCallbackHandler(OppoOifaceBridge holder) {
        this.holder = holder;
    }

    @Override
    public final void onContent(String content) {
        try {
            LogUtil.debug("oppo callback content: %s", content);
            JSONObject object = new JSONObject(content);
            if (object.has("IsSupport")) {
                holder.callback.onUpdatePhoneInfo(VendorKey.STRATEGY_SUPPORT, content);
            } else if (object.has("cpuLevel")) {
                holder.callback.onUpdatePhoneInfo(VendorKey.TEMPERATURE_LEVEL, object.getString("cpuLevel"));
            } else {
                // Keys that VendorKey.getVendorKey recognises go out under the enum, and the rest
                // under their raw string. For example, {"a":1} with "a" unknown becomes
                // onUpdatePhoneInfo("a", "1"), since getString coerces numbers to text.
                Iterator<String> iterator = object.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    VendorKey vendorKey = VendorKey.getVendorKey(key);
                    if (vendorKey != VendorKey.UNKNOWN) {
                        holder.callback.onUpdatePhoneInfo(vendorKey, object.getString(key));
                    } else {
                        holder.callback.onUpdatePhoneInfo(key, object.getString(key));
                    }
                }
            }
        } catch (Exception e) {
            // Invalid JSON, or a throw from the callback, ends the loop; updates already sent for
            // earlier keys stay delivered.
            LogUtil.debug("oppo callback content parse json exception.");
        }
    }
}
