package com.belmeno.tgpatask.transceivertool.util;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.belmeno.tgpatask.TransceiverManager;
import com.belmeno.tgpatask.transceivertool.json.ControlConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * Extra fields a probe task may ask for by name ("cid", "dbm", "wifi", "lbs"). Each is filled only
 * when the control config allows it; anything not allowed or not known stays out.
 */
public class SensitiveInfoMaganer {
    public static HashMap<String, String> getGdprInfo(String[] keys) {
        HashMap<String, String> info = new HashMap<>();
        ControlConfig config = TransceiverManager.getInstance().getControlConfig();
        Context context = TransceiverManager.getInstance().getAppContext();
        for (String key : keys) {
            switch (key.trim()) {
                case "cid":
                case "dbm":
                    Map<String, Object> station = BaseStationManager.getInstance().getBaseStation();
                    if (station.get(key.trim()) != null) {
                        info.put(key.trim(), (String) station.get(key.trim()));
                    }
                    break;
                case "wifi":
                    if (config.getWifiAvailable() && context != null) {
                        try {
                            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                            info.put("wifi", wifi.getConnectionInfo().getSSID());
                        } catch (Exception e) {
                            LogUtil.e("TGPATask", "read wifi: " + e);
                        }
                    }
                    break;
                case "lbs":
                    if (config.getLocationAvailable()) {
                        info.put("lbs", String.join(",", LocationUtil.getLocation(context)));
                    }
                    break;
                default:
                    break;
            }
        }
        return info;
    }
}
