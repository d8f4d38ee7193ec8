/*
 * Tracks device connectivity through ConnectivityManager and tells registered listeners when the
 * derived NetworkType changes. The constructor caches the current type and then registers a
 * receiver for connectivity broadcasts. Each broadcast recomputes the type and, only if it differs
 * from the cached one, calls every listener before updating the cache. The listener list is
 * guarded by its own lock, which addListener and the receiver share. getNetworkDescriptor uses the
 * cached type rather than recomputing it, and joins it with a subtype, MCC and MNC taken from
 * NetworkUtils.
 */
package com.tencent.tkd.downloader.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Basic Impl
 *
 */
public final class NetworkMonitorImpl implements NetworkMonitor {

  private final Context context;

  private ConnectivityManager connectivityManager;

  NetworkType networkType;

  final List<NetworkChangeListener> listeners = new ArrayList<>();

  public NetworkMonitorImpl(Context context) {
    this.context = context;

    connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    // This must run after connectivityManager is assigned, or getNetworkType would report UNKNOWN.
    networkType = getNetworkType();

    IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
    context.registerReceiver(new BroadcastReceiver() {
      @Override public void onReceive(Context context, Intent intent) {
        if (intent == null || !ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
          return;
        }
        NetworkType ntype = getNetworkType();
        if (ntype != networkType) {
          synchronized (listeners) {
            for (NetworkChangeListener listener : listeners) {
              listener.onNetworkChanged(ntype);
            }
          }
          // The cache is updated only after the listeners run, so a listener that calls
          // getNetworkDescriptor during the callback still sees the previous type.
          networkType = ntype;
        }
      }
    }, intentFilter);
  }

  @Override public NetworkType getNetworkType() {
    if (connectivityManager == null) {
      return NetworkType.UNKNOWN;
    }
    try {
      NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
      // A missing or disconnected active network counts as NO_NETWORK. Any connected type other
      // than TYPE_WIFI is reported as MOBILE.
      if (networkInfo == null || !networkInfo.isConnected()) {
        return NetworkType.NO_NETWORK;
      } else {
        if ((networkInfo.getType() == ConnectivityManager.TYPE_WIFI)) {
          return NetworkType.WIFI;
        } else {
          return NetworkType.MOBILE;
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return NetworkType.UNKNOWN;
  }

  @Override public final void addListener(NetworkChangeListener listener) {
    synchronized (listeners) {
      // A listener that is already registered, judged by its equals method, is not added a second
      // time.
      if (!listeners.contains(listener)) {
        listeners.add(listener);
      }
    }
  }

  /**
   * Describes the current network as type, sub type, MCC and MNC.
   */
  @Override public final String getNetworkDescriptor() {

    String subType = "UNKNOW";
    // For WiFi the subtype is the access point BSSID, which can be null. Otherwise it comes from
    // the lowercased extra info: "3GWAP:x" becomes "3gwap", and an unmatched value passes through
    // unchanged.
    if (networkType == NetworkType.WIFI) {
      subType = NetworkUtils.getWifiBssid(context);
    } else {
      NetworkInfo info = NetworkUtils.getActiveNetworkInfo(context);
      if (info != null) {
        String str = info.getExtraInfo();
        if (!TextUtils.isEmpty(str)) {
          String strType = str.toLowerCase();
          if (strType.contains("cmwap")) {
            subType = "cmwap";
          } else if (strType.contains("uniwap")) {
            subType = "uniwap";
          } else if (strType.contains("3gwap")) {
            subType = "3gwap";
          } else if (strType.contains("ctwap")) {
            subType = "ctwap";
          } else if (strType.contains("cmnet")) {
            subType = "cmnet";
          } else if (strType.contains("uninet")) {
            subType = "uninet";
          } else if (strType.contains("3gnet")) {
            subType = "3gnet";
          } else if (strType.contains("ctnet")) {
            subType = "ctnet";
          } else if (strType.contains("ctlte")) {
            subType = "ctlte";
          } else {
            subType = strType;
          }
        }
      }
    }
    // For example, a WiFi network gives "WIFI_<bssid>_<mcc>_<mnc>#", with "NULL" for any operator
    // part that could not be read.
    return networkType + "_" +
        subType + "_" +
        NetworkUtils.getMcc(context) + "_" +
        NetworkUtils.getMnc(context) + "#";
  }
}
