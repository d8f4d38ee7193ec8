/*
 * Static pass-throughs to WifiManager and WifiInfo for starting a scan, reading scan results and
 * reading the connected BSSID; each returns the platform result unchanged.
 */
package com.tencent.gcloud.gpm.apm;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.List;

public class WifiHelper {
    public static boolean startScanByJar(WifiManager wifiManager) {
        return wifiManager.startScan();
    }

    public static List<ScanResult> getScanResultsByJar(WifiManager wifiManager) {
        return wifiManager.getScanResults();
    }

    public static String getBSSIDByJar(WifiInfo wifiInfo) {
        return wifiInfo.getBSSID();
    }
}
