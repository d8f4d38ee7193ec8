/*
 * Keeps one shared HTTP proxy in a static field that both setters overwrite; getHttpProxy returns
 * it, and an empty host string or null address resets it to null, meaning no proxy.
 */
package com.tencent.gcloud.gpm.utils;

import android.text.TextUtils;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;

public class HttpProxyUtil {
    private static Proxy sHttpProxy = null;

    public static void setHttpProxy(String proxyIP, int proxyPort) {

        if (TextUtils.isEmpty(proxyIP)) {
            sHttpProxy = null;
            return;
        }
        // InetSocketAddress tries to resolve the host name here; a port outside 0 to 65535 throws
        // IllegalArgumentException and leaves the old proxy in place.
        sHttpProxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyIP, proxyPort));
    }

    public static void setHttpProxy(InetAddress proxyIP, int proxyPort) {

        if (proxyIP == null) {
            sHttpProxy = null;
            return;
        }
        sHttpProxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyIP, proxyPort));
    }

    public static Proxy getHttpProxy() {
        return sHttpProxy;
    }
}
