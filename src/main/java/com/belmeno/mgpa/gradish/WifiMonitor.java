/*
 * Tracks whether the app is in the foreground and reacts to Wi-Fi changes by posting vendor
 * messages: code 4 when Wi-Fi becomes usable while the app is in front, and code 8 when Wi-Fi goes
 * away. Foreground state comes from ForegroundCallbacks through registerForegroundListener and is
 * kept in the static isForeground, which the network handlers read. registerNetworkCallbacks uses
 * a broadcast receiver below API 24 and a Wi-Fi NetworkRequest callback from API 24 on.
 */
package com.belmeno.mgpa.gradish;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.belmeno.mgpa.toolkit.util.AppUtil;
import com.belmeno.mgpa.toolkit.util.ForegroundCallbacks;
import com.belmeno.mgpa.toolkit.util.LogUtil;

public class WifiMonitor {

    /**
     * Starts true, so Wi-Fi events that arrive before the first move to background are treated as
     * foreground; the foreground listener writes it and the network handlers read it.
     */
    public static boolean isForeground = true;
    /**
     * Time in milliseconds of the last move to background; it is 0 until the first one.
     */
    private static long backgroundSince;

    /**
     * Milliseconds since the last move to background. Before any such move, backgroundSince is 0
     * and the result equals the current epoch time; while the app is in front, the value keeps
     * growing from the last move.
     */
    public static long getBackgroundDuration() {
        return System.currentTimeMillis() - backgroundSince;
    }

    public static void registerForegroundListener(Context context) {
        ForegroundCallbacks.get(context).addListener(new ForegroundCallbacks.Listener() {
            @Override
            public void onBecameForeground() {
                isForeground = true;
                // On returning to the foreground, code 4 is sent only when ConnectionGuard is not
                // locked and Wi-Fi is available, which covers Wi-Fi that connected while the app
                // was in the background.
                if (!ConnectionGuard.isLocked() && WifiRouterHelper.isWifiAvailable(AppUtil.getAppContext())) {
                    LogUtil.debug("wifi is available, and app is in foreground, start to check router!");
                    // connect to router when foreground
                    VendorMessageSender.get().send(4, "", 0L);
                }

            }

            @Override
            public void onBecameBackground() {
                backgroundSince = System.currentTimeMillis();
                isForeground = false;
            }
        });
    }

    public static void registerNetworkCallbacks(Context context) {
        // Below API 24 the receiver is registered on the application context; from API 24 on, the
        // passed context supplies ConnectivityManager.
        if (Build.VERSION.SDK_INT < 24) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            Context appContext = AppUtil.getAppContext();
            appContext.registerReceiver(new WifiStateReceiver(), intentFilter);
        } else {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkRequest.Builder builder = new NetworkRequest.Builder();
            builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
            connectivityManager.registerNetworkCallback(builder.build(), new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    // Availability while in the background is only logged here; onBecameForeground
                    // sends code 4 later if Wi-Fi is still up.
                    if (isForeground) {
                        LogUtil.debug("wifi is available, and app is in foreground, start to check router!");
                        WifiRouterHelper.checkRouter(AppUtil.getAppContext());

                        VendorMessageSender.get().send(4, "", 0L);
                    } else
                        LogUtil.debug("wifi is available, but app is in background, no need to check&connect!");
                }

                @Override
                public void onLost(Network network) {
                    LogUtil.debug("wifi is lost, start to release router resource!");
                    // Code 8 is sent whatever the foreground state.
                    VendorMessageSender.get().send(8, "", 0L);
                }
            });
        }
    }

    private static class WifiStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                    NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                    if (networkInfo.getState().equals(NetworkInfo.State.DISCONNECTED)) {
                        LogUtil.debug("wifi is disconnected!");
                        VendorMessageSender.get().send(8, "", 0L);
                    } else if (networkInfo.getState().equals(NetworkInfo.State.CONNECTED)) {
                        // wifi available
                        WifiRouterHelper.checkRouter(AppUtil.getAppContext());
                        if (isForeground) {
                            LogUtil.debug("wifi is available, and app is in foreground, start to check router!");
                            VendorMessageSender.get().send(4, "", 0L);
                        } else
                            LogUtil.debug("wifi is available, but app is in background, no need to check&connect!");
                    } else {
                        LogUtil.debug("network state changed, wifi state: %s", networkInfo.getState().name());
                    }
                }
            } catch (Throwable t) {
                LogUtil.error("network state changed, check wifi state exception!");
                t.printStackTrace();
            }
        }
    }
}
