/*
 * Adapts the local socket bridge to the vivo service reached through the socket named perfsdkmon.
 * onReceive forwards support messages whole and sends every other key to dispatchValue.
 * dispatchValue finds the key's id by name in VivoKeyTable and reports the value under the
 * VendorKey that matches that id's category.
 */
package com.belmeno.mgpa.vendor.utils;

import com.belmeno.mgpa.vendor.VendorBridgeType;
import com.belmeno.mgpa.vendor.VendorKey;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * vivo socket bridge implement!
 */

public final class VivoSocketBridge extends LocalSocketBridge {

    /**
     * Finds the key by a linear scan, comparing each id's name from VivoKeyNames with key and
     * stopping at the first match.
     */
    public final void dispatchValue(String key, String value) {
        int i = 0;
        int[] keys = VivoKeyTable.getKeyIds(8);
        int len = keys.length;
        int id = 1;
        while (i < len) {
            id = keys[i];
            if (VivoKeyNames.getKeyName(id).equals(key)) {
                break;
            } else {
                i++;
            }
        }
        // an unmatched key falls back to the first id
        if (i >= len) {
            // The category of id 1 therefore decides where an unmatched key is reported, rather
            // than the default branch.
            id = 1;
        }

        // Categories 1, 2, 5, 6 and 7 map to DEVICE_TEMP, TEMPERATURE_LEVEL, UNIQUE_ID,
        // SuperResolution and FrameInterpolation; any other category reports the raw key name.
        switch (VivoKeyTable.getCategory(id)) {
            case 1:
                this.callback.onUpdatePhoneInfo(VendorKey.DEVICE_TEMP, value);
                break;
            case 2:
                this.callback.onUpdatePhoneInfo(VendorKey.TEMPERATURE_LEVEL, value);
                break;
            case 5:
                this.callback.onUpdatePhoneInfo(VendorKey.UNIQUE_ID, value);
                break;
            case 6:
                this.callback.onUpdatePhoneInfo(VendorKey.SuperResolution, value);
                break;
            case 7:
                this.callback.onUpdatePhoneInfo(VendorKey.FrameInterpolation, value);
                break;
            default:
                this.callback.onUpdatePhoneInfo(key, value);
                break;
        }
    }

    @Override
    public final void onReceive(String content) {
        try {
            LogUtil.debug("vivo socket type: %s, receive content: %s", VendorBridgeType.VIVO_SOCKET.getName(), content);
            JSONObject receiveJson = new JSONObject(content);
            // Any of the three support markers sends the whole unparsed message as
            // STRATEGY_SUPPORT.
            if (receiveJson.has("IsSupport")
                    || receiveJson.has("SupportFunc")
                    || receiveJson.has(VendorKey.STRATEGY_SUPPORT.getKeyStr())) {
                this.callback.onUpdatePhoneInfo(VendorKey.STRATEGY_SUPPORT, content);
            } else {
                Iterator<String> iterator = receiveJson.keys();

                while (iterator.hasNext()) {
                    String key = iterator.next();
                    dispatchValue(key, receiveJson.getString(key));
                }
            }
        } catch (Exception e) {
            // A parse error drops the message and any keys not yet dispatched.
            LogUtil.debug("vivo socket content parse json exception.");
        }
    }

    @Override
    public final String getSocketName() {
        // Replaces the base socket name so the connection targets this vendor's service.
        return "perfsdkmon";
    }

    @Override
    public final VendorBridgeType getBridgeType() {
        return VendorBridgeType.VIVO_SOCKET;
    }
}
