/*
 * Forwards each thermal-control change from the booster engine to the owning XiaomiBridge's
 * callback as TEMPERATURE_LEVEL, sending the integer as decimal text.
 */
package com.belmeno.mgpa.vendor.utils;

import com.belmeno.mgpa.vendor.VendorKey;
import com.xiaomi.boostersdk.GameBoosterEngineCallback;

public final class XiaomiThermalCallback implements GameBoosterEngineCallback {
    public final XiaomiBridge owner;

    public XiaomiThermalCallback(XiaomiBridge owner) {
        this.owner = owner;
    }

    @Override
    public final void onThermalControlChanged(int i) {
        owner.callback.onUpdatePhoneInfo(VendorKey.TEMPERATURE_LEVEL, String.valueOf(i));
    }
}
