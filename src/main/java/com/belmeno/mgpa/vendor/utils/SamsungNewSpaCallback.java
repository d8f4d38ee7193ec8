/*
 * Turns each string the gamelibnew library sends through totgpa into a SPA_PERF_CONFIG update on
 * the SamsungBridgeHost owner's callback. The string is parsed as a JSON object. The "rpic_set"
 * value is sent if present, otherwise the value under the key's own name, otherwise nothing.
 */
package com.belmeno.mgpa.vendor.utils;

import com.belmeno.mgpa.vendor.VendorKey;
import com.samsung.android.game.gamelibnew.GameServiceHelper;

import org.json.JSONObject;

public final class SamsungNewSpaCallback implements GameServiceHelper.ToTGPACallback {
    public final SamsungBridgeHost owner;

    public SamsungNewSpaCallback(SamsungBridgeHost owner) {
        this.owner = owner;
    }

    @Override
    public final void totgpa(String log) {
        try {
            // Update spa parameters set, transform to jsonobject.
            LogUtil.debug("samsung scenesdk: spa callback: %s", log);
            // Text that is not a JSON object throws into the catch, so nothing is forwarded and
            // only a debug line is written.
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
