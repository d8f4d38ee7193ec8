/*
 * Receives GameServiceHelper.Listener events from the gamelibnew library for its SamsungBridgeHost
 * owner. A temperature reading is passed on as TEMPERATURE_LEVEL in its decimal text, so 3 becomes
 * "3"; result events are only written to the debug log.
 */
package com.belmeno.mgpa.vendor.utils;

import com.belmeno.mgpa.vendor.VendorKey;
import com.samsung.android.game.gamelibnew.GameServiceHelper;

import java.util.Locale;

public final class SamsungNewListener implements GameServiceHelper.Listener {
    public final SamsungBridgeHost owner;

    public SamsungNewListener(SamsungBridgeHost owner) {
        this.owner = owner;
    }

    @Override
    public final void systemCallBack(int temperature) {
        // Update thermal data.
        owner.callback.onUpdatePhoneInfo(VendorKey.TEMPERATURE_LEVEL, String.valueOf(temperature));
    }

    @Override
    public final void resultCallBack(int id, int res) {
        // Locale.ENGLISH keeps the logged digits ASCII whatever the device locale.
        LogUtil.debug(String.format(Locale.ENGLISH, "samsung callback data id: %d , result: %d", id, res));
    }
}
