package com.tencent.turing;

import android.content.Context;

/**
 * Connection kinds the HTTP sender tells apart, and the mobile proxy it goes through.
 */
public final class NetworkHelper {
    public enum NetworkType {
        CONN_NONE, CONN_WIFI, CONN_CMWAP, CONN_CMNET
    }

    public static String getProxyHost(Context context) {
        return System.getProperty("http.proxyHost");
    }

    /** The proxy port, or -1 when none is set. */
    public static int getProxyPort(Context context) {
        try {
            return Integer.parseInt(System.getProperty("http.proxyPort", "-1"));
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
