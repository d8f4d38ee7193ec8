/*
 * Receives GameServiceHelper.Listener events from the gamelib library for a SamsungCommonBridge
 * owner. Each temperature reaches owner.callback as TEMPERATURE_LEVEL with the integer as text;
 * resultCallBack only logs its reason and result.
 */
package com.belmeno.mgpa.vendor.utils;

import com.belmeno.mgpa.vendor.VendorKey;
import com.samsung.android.game.gamelib.GameServiceHelper;

import java.util.Locale;

public final class SamsungServiceListener implements GameServiceHelper.Listener {
    public final SamsungCommonBridge owner;

    public SamsungServiceListener(SamsungCommonBridge owner) {
        this.owner = owner;
    }

    @Override
    public final void systemCallBack(int temperature) {
        owner.callback.onUpdatePhoneInfo(VendorKey.TEMPERATURE_LEVEL, String.valueOf(temperature));
    }

    @Override
    public final void resultCallBack(int reason, int result) {
        // Locale.ENGLISH keeps the logged digits ASCII whatever the device locale.
        LogUtil.debug(String.format(Locale.ENGLISH, "samsung callback data id: %d , result: %d", reason, result));
    }
}
