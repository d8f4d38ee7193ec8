package com.belmeno.mgpa.gradish;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.belmeno.mgpa.toolkit.util.DeviceUtil;
import com.belmeno.mgpa.toolkit.util.LogUtil;

import java.util.HashMap;

/** The Wi-Fi side of the network helpers. */
public class WifiRouterHelper {
    public static boolean isWifiAvailable(Context context) {
        return DeviceUtil.isWifiConnect();
    }

    /** Reports the router the device is joined to (its BSSID and signal). */
    public static void checkRouter(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
        if (info == null) {
            LogUtil.debug("no wifi connection info.");
            return;
        }
        HashMap<String, String> data = new HashMap<>();
        data.put("router_bssid", String.valueOf(info.getBSSID()));
        data.put("router_rssi", String.valueOf(info.getRssi()));
        ReportSink.report(data);
    }
}
