package com.tencent.gcloud.gpm.gem.base.sys;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.RouteInfo;
import android.os.Build;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

public class NetworkUtils {
    private static final int PING_TIMEOUT_MILLS = 1000;
    private static final int GATEWAY_PORT = 80;

    private static LinkProperties activeLink(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetwork exists from API 23.
        if (cm == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return null;
        }
        Network network = cm.getActiveNetwork();
        return network == null ? null : cm.getLinkProperties(network);
    }

    /**
     * DNS servers of the active network, comma separated; "" when unknown.
     */
    public static String getLocalDnsServers(Context context) {
        try {
            LinkProperties link = activeLink(context);
            if (link == null) {
                return "";
            }
            StringBuilder sb = new StringBuilder();
            for (InetAddress dns : link.getDnsServers()) {
                if (sb.length() > 0) {
                    sb.append(',');
                }
                sb.append(dns.getHostAddress());
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Milliseconds a TCP connect to the default gateway takes, -1 when there is no gateway or it
     * does not answer.
     */
    public static int pingGateway(Context context) {
        try {
            LinkProperties link = activeLink(context);
            if (link == null) {
                return -1;
            }
            for (RouteInfo route : link.getRoutes()) {
                if (route.isDefaultRoute() && route.getGateway() != null) {
                    long start = System.nanoTime();
                    try (Socket socket = new Socket()) {
                        socket.connect(new InetSocketAddress(route.getGateway(), GATEWAY_PORT), PING_TIMEOUT_MILLS);
                    }
                    return (int) ((System.nanoTime() - start) / 1000000);
                }
            }
        } catch (Exception e) {
            return -1;
        }
        return -1;
    }
}
