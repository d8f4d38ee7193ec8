/*
 * Static helpers that fetch Android system services and read the operator codes, the WiFi BSSID
 * and the active network info. They turn failures into fallback values instead of exceptions. The
 * operator helpers return "NULL" when the service, the operator string or the parsing fails. The
 * BSSID helper returns null or "UNKNOW", and getActiveNetworkInfo returns null.
 */
package com.tencent.tkd.downloader.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

final class NetworkUtils {

  public static String getMnc(Context context) {
    String chConst = "NULL";
    TelephonyManager tm = getTelephonyManager(context);
    if (tm == null) {
      return chConst;
    }

    try {
      String str = tm.getNetworkOperator();
      if (TextUtils.isEmpty(str)) {
        return chConst;
      }
      // The operator string holds the MCC followed by the MNC, so "31026" gives the MNC "26". A
      // string of exactly three characters gives an empty MNC, and a shorter one throws and falls
      // back to "NULL".
      return str.substring(3);
    } catch (Throwable th) {
      return chConst;
    }
  }

  public static String getMcc(Context context) {
    String chConst = "NULL";
    TelephonyManager tm = getTelephonyManager(context);
    if (tm == null) {
      return chConst;
    }

    try {
      String str = tm.getNetworkOperator();
      if (TextUtils.isEmpty(str)) {
        return chConst;
      }
      // The first three characters are the MCC, so "31026" gives "310". A string shorter than
      // three characters throws and yields "NULL".
      return str.substring(0, 3);
    } catch (Throwable th) {
      return chConst;
    }
  }

  public static String getWifiBssid(Context context) {
    WifiManager wm = getWifiManager(context);
    if (wm == null) {
      return null;
    }

    WifiInfo info = null;
    try {
      info = wm.getConnectionInfo();
    } catch (Throwable t) {
    }

    // A missing WifiManager returns null above, but a failed or null connection info returns
    // "UNKNOW", so callers can receive either value.
    if (info == null) {
      return "UNKNOW";
    }
    return info.getBSSID();
  }

  public static NetworkInfo getActiveNetworkInfo(Context context) {
    ConnectivityManager manager = null;
    try {
      // A null context and a failing getSystemService both end in a null manager and therefore a
      // null result.
      manager = (ConnectivityManager) (context != null ? context.getSystemService(Context.CONNECTIVITY_SERVICE) : null);
    } catch (Throwable t) {
    }

    if (manager == null) {
      return null;
    }

    NetworkInfo info = null;
    try {
      info = manager.getActiveNetworkInfo();
    } catch (Throwable th) {
    }
    return info;
  }

  private static WifiManager getWifiManager(Context context) {
    try {
      return (WifiManager) (context != null ? context.getSystemService(Context.WIFI_SERVICE) : null);
    } catch (Throwable e) {
      e.printStackTrace();
    }
    return null;
  }

  private static TelephonyManager getTelephonyManager(Context context) {
    try {
      return (TelephonyManager)(context != null ? context.getSystemService(Context.TELEPHONY_SERVICE) : null);
    } catch (Throwable th) {
      th.printStackTrace();
    }
    return null;
  }
}
