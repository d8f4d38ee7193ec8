// Stand-in for the HttpDNS SDK's Resolver (com.tencent.itop, outside code): resolves through the system resolver.
package com.tencent.itop.httpdns;

import android.app.Activity;

import java.net.InetAddress;

public class Resolver {
    private static final Resolver instance = new Resolver();

    public static Resolver getInstance() {
        return instance;
    }

    public void initWithTDM(Activity activity, String appId, int timeoutMs, boolean debug, int dnsId) {
    }

    /**
     * The addresses of the name separated by ';', or "" when it cannot be resolved.
     */
    public String getAddrByName(String domain) {
        StringBuilder result = new StringBuilder();
        try {
            for (InetAddress address : InetAddress.getAllByName(domain)) {
                if (result.length() > 0) {
                    result.append(';');
                }
                result.append(address.getHostAddress());
            }
        } catch (Exception e) {
            return "";
        }
        return result.toString();
    }
}
