/*
 * Reads connectivity facts through ConnectivityManager: a coded network type, a connected flag,
 * and a comma-separated signature of the active network. The signature covers its transports,
 * capabilities, interface, addresses and DNS servers, and takes its Context from AppContextHolder
 * under that class's lock. Each method catches its errors and maps them to a result instead of
 * throwing.
 */
package com.tencent.turingfd.sdk.ams.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.os.Build;

import java.net.InetAddress;
import java.util.List;

public class NetworkUtils {
    // 0 wifi, 1 mobile, 2 mobile via proxy, 3 other, -1 none, -2 no permission, -3 error
    public static byte getNetworkType(Context context) {
        try {
            NetworkInfo info = ((ConnectivityManager) context.getSystemService("connectivity")).getActiveNetworkInfo();
            // Connecting counts the same as connected; any other state, or no active network,
            // gives -1.
            if (info != null && (info.getState() == NetworkInfo.State.CONNECTING || info.getState() == NetworkInfo.State.CONNECTED)) {
                // getType 1 is TYPE_WIFI and 0 is TYPE_MOBILE; mobile with a system or per-context
                // proxy host is reported as 2.
                if (info.getType() == 1) {
                    return 0;
                } else if (info.getType() != 0) {
                    return 3;
                } else {
                    if (Proxy.getDefaultHost() != null || Proxy.getHost(context) != null) {
                        return 2;
                    }
                    return 1;
                }
            }
            return -1;
        } catch (Throwable th) {
            String message = th.getMessage();
            // A missing network-state permission surfaces as an exception naming
            // ACCESS_NETWORK_STATE, which maps to -2. Any other exception maps to -3, including
            // one without a message.
            return (message == null || !message.contains("ACCESS_NETWORK_STATE")) ? (byte) -3 : (byte) -2;
        }
    }

    public static boolean isNetworkConnected(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService("connectivity");
            if (cm == null) {
                return false;
            }
            NetworkInfo info = cm.getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (Throwable th) {
            String message = th.getMessage();
            // An exception naming ACCESS_NETWORK_STATE returns true, and any other error returns
            // false.
            if (message == null || !message.contains("ACCESS_NETWORK_STATE")) {
                return false;
            }
            return true;
        }
    }

    // transports,capabilities[,interface,addresses,dns servers] of the active network
    public static String getNetworkSignature() {
        // getActiveNetwork needs API 23, so older releases get null.
        if (Build.VERSION.SDK_INT < 23) {
            return null;
        }
        Context context;
        synchronized (AppContextHolder.class) {
            context = AppContextHolder.context;
        }
        Network nw;
        try {
            nw = ((ConnectivityManager) context.getSystemService("connectivity")).getActiveNetwork();
        } catch (Throwable th) {
            // A null context or service also lands here and gives null.
            return null;
        }
        if (nw == null || Build.VERSION.SDK_INT < 21) {
            return null;
        }
        try {
            Context currentContext;
            synchronized (AppContextHolder.class) {
                currentContext = AppContextHolder.context;
            }
            ConnectivityManager connectionManager = (ConnectivityManager) currentContext.getSystemService("connectivity");
            NetworkCapabilities nc = connectionManager.getNetworkCapabilities(nw);
            if (nc == null) {
                return null;
            }
            StringBuilder sb = new StringBuilder();
            // Reads the mTransportTypes field by reflection. When that is not a Long, the mask is
            // rebuilt by probing bits 0 to 63 with hasTransport.
            Object transportTypes = ReflectUtils.getField(nc.getClass(), "mTransportTypes", nc);
            long availableTransportsMask = 0;
            if (transportTypes instanceof Long) {
                availableTransportsMask = (Long) transportTypes;
            } else {
                for (int i = 0; i < Long.SIZE; i++) {
                    if (nc.hasTransport(i)) {
                        // If only transport 1 is present the mask is 2, so the signature starts
                        // with "2,".
                        availableTransportsMask |= 1L << i;
                    }
                }
            }
            sb.append(availableTransportsMask);
            sb.append(",");
            // The capability mask is found the same way, from mNetworkCapabilities or by probing
            // with hasCapability.
            Object networkCapabilities = ReflectUtils.getField(nc.getClass(), "mNetworkCapabilities", nc);
            long availableCapabilitiesMask = 0;
            if (networkCapabilities instanceof Long) {
                availableCapabilitiesMask = (Long) networkCapabilities;
            } else {
                for (int i2 = 0; i2 < Long.SIZE; i2++) {
                    if (nc.hasCapability(i2)) {
                        availableCapabilitiesMask |= 1L << i2;
                    }
                }
            }
            sb.append(availableCapabilitiesMask);
            LinkProperties lp = connectionManager.getLinkProperties(nw);
            // With no link properties the result stops here, as "transports,capabilities".
            if (lp == null) {
                return sb.toString();
            }
            String interfaceName = lp.getInterfaceName();
            int key = NetworkConstants.value;
            if (interfaceName == null) {
                interfaceName = "";
            }
            // Commas and semicolons are removed so the name cannot be mistaken for a field or list
            // separator.
            String encodedInterfaceName = interfaceName.replace(",", "");
            String strippedName = encodedInterfaceName.replace(";", "");
            sb.append(",");
            sb.append(strippedName);
            sb.append(",");
            List<LinkAddress> linkAddresses = lp.getLinkAddresses();
            if (!CollectionUtils.isEmpty(linkAddresses)) {
                for (int i3 = 0; i3 < linkAddresses.size(); i3++) {
                    // Addresses are joined with ';' inside the fourth comma field, for example
                    // "a;b".
                    sb.append(linkAddresses.get(i3).getAddress().getHostAddress());
                    if (i3 != linkAddresses.size() - 1) {
                        sb.append(";");
                    }
                }
            }
            sb.append(",");
            // DNS servers form the fifth field, joined with ';' in the same way; an empty list
            // leaves the field empty but keeps the comma before it.
            List<InetAddress> dnsServers = lp.getDnsServers();
            if (!CollectionUtils.isEmpty(dnsServers)) {
                for (int i4 = 0; i4 < dnsServers.size(); i4++) {
                    sb.append(dnsServers.get(i4).getHostAddress());
                    if (i4 != dnsServers.size() - 1) {
                        sb.append(";");
                    }
                }
            }
            return sb.toString();
        } catch (Throwable th) {
            // Any exception thrown after the active network is found, such as from a null context,
            // gives null.
            return null;
        }
    }
}
