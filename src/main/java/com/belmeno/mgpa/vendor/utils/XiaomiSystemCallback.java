/*
 * Passes each key-value pair from the booster SDK's SystemCallback to the owning XiaomiBridge's
 * callback. The key goes as a VendorKey when the key string is recognised, and as the raw string
 * otherwise.
 */
package com.belmeno.mgpa.vendor.utils;

import com.belmeno.mgpa.vendor.VendorKey;
import com.xiaomi.boostersdk.SystemCallback;

public final class XiaomiSystemCallback implements SystemCallback {
    public final XiaomiBridge owner;

    public XiaomiSystemCallback(XiaomiBridge owner) {
        this.owner = owner;
    }

    @Override
    public final void systemCallback(String key, String value) {
        try {
            // String.valueOf keeps a null key printable as "null".
            LogUtil.debug("xiaomi system callback key %s  value: %s ", String.valueOf(key), value);

            // UNKNOWN marks an unrecognised key, which then goes to the string-keyed overload so
            // the pair is still delivered. Any exception here or in the owner's callback is logged
            // and swallowed.
            VendorKey vendorKey = VendorKey.getVendorKey(key);
            if (vendorKey != VendorKey.UNKNOWN) {
                owner.callback.onUpdatePhoneInfo(vendorKey, value);
            } else {
                owner.callback.onUpdatePhoneInfo(key, value);
            }
        } catch (Exception e) {
            LogUtil.debug("xiaomi system callback exception.");
        }
    }
}
