package com.tencent.tdm.qimei.uin;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class QimeiPacker {
    /**
     * Packs a command for the app key as one JSON packet. Without a device id or a payload
     * there is nothing to register, and the packet is "".
     */
    public static String pack(String appKey, String command, String deviceId, int commandId, String payload) {
        if (TextUtils.isEmpty(deviceId) || TextUtils.isEmpty(payload)) {
            return "";
        }
        try {
            JSONObject packet = new JSONObject();
            packet.put("appKey", appKey);
            packet.put("cmd", command);
            packet.put("cmdId", commandId);
            packet.put("deviceId", deviceId);
            packet.put("payload", new JSONObject(payload));
            return packet.toString();
        } catch (JSONException e) {
            return "";
        }
    }
}
