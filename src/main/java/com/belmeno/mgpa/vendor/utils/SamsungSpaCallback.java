/*
 * Turns each string the gamelib library sends through totgpa into a SPA_PERF_CONFIG update on the
 * SamsungCommonBridge owner's callback. The string is parsed as JSON, with "rpic_set" taking
 * priority over the key's own name; with neither present, nothing is sent.
 */
package com.belmeno.mgpa.vendor.utils;

import com.belmeno.mgpa.vendor.VendorKey;
import com.samsung.android.game.gamelib.GameServiceHelper;

import org.json.JSONObject;

public final class SamsungSpaCallback implements GameServiceHelper.ToTGPACallback {
    public final SamsungCommonBridge owner;

    public SamsungSpaCallback(SamsungCommonBridge owner) {
        this.owner = owner;
    }

    @Override
    public final void totgpa(String log) {
        try {
            LogUtil.debug("samsung scenesdk: spa callback: %s", log);
            // Text that is not a JSON object throws into the catch, so the update is dropped with
            // only a debug line.
            JSONObject jsonObject = new JSONObject(log);
            VendorKey key = VendorKey.SPA_PERF_CONFIG;

            // Prefer the rpic level parameters when present
            if (jsonObject.has("rpic_set")) {
                owner.callback.onUpdatePhoneInfo(key, jsonObject.getString("rpic_set"));
            } else if (jsonObject.has(key.getKeyStr())) {
                owner.callback.onUpdatePhoneInfo(key, jsonObject.getString(key.getKeyStr()));
            }
        } catch (Exception e) {
            LogUtil.debug("samsung scenesdk: spa callback exception. ");
        }
    }
}
