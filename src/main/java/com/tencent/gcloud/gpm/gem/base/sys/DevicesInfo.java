package com.tencent.gcloud.gpm.gem.base.sys;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.tencent.gcloud.gpm.apm.NetworkUtil;
import com.tencent.gcloud.gpm.utils.GPMLogger;

/**
 * Network type, Wi-Fi and mobile signal of the device. Network states use the NetworkUtil codes
 * (4 is Wi-Fi).
 */
public class DevicesInfo {
    private static volatile int sSignalLevel = -1;
    private static boolean sListening = false;

    public static int getNetworkState(Context context) {
        return NetworkUtil.getNetworkState(context).getLeft();
    }

    public static boolean isNetworkConnected(Context context) {
        return NetworkUtil.getNetworkState(context).getRight();
    }

    public static String getNetworkName(Context context) {
        switch (getNetworkState(context)) {
            case NetworkUtil.NETWORK_WIFI:
                return "wifi";
            case NetworkUtil.NETWORK_2G:
                return "2g";
            case NetworkUtil.NETWORK_3G:
                return "3g";
            case NetworkUtil.NETWORK_4G:
                return "4g";
            case NetworkUtil.NETWORK_5G:
                return "5g";
            case NetworkUtil.NETWORK_OTHER:
                return "other";
            default:
                return "none";
        }
    }

    private static WifiInfo wifiInfo(Context context) {
        try {
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            return wm == null ? null : wm.getConnectionInfo();
        } catch (Exception e) {
            return null;
        }
    }

    public static int getWifiRssi(Context context) {
        WifiInfo info = wifiInfo(context);
        return info == null ? -1 : info.getRssi();
    }

    public static int getWifiLinkSpeed(Context context) {
        WifiInfo info = wifiInfo(context);
        return info == null ? -1 : info.getLinkSpeed();
    }

    /**
     * Latest mobile signal level (0-4), -1 before the listener got one.
     */
    public static int getSignalLevel() {
        return sSignalLevel;
    }

    public static synchronized void startMobileSignalListener(final Context context) {
        if (sListening || context == null) {
            return;
        }
        sListening = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    if (tm != null) {
                        tm.listen(new PhoneStateListener() {
                            @Override
                            public void onSignalStrengthsChanged(SignalStrength signalStrength) {
                                sSignalLevel = signalStrength.getLevel();
                            }
                        }, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
                    }
                } catch (Exception e) {
                    GPMLogger.d("signal listener failed: " + e.getMessage());
                }
            }
        });
    }
}
