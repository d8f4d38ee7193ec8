/*
 * Probes six host/port pairs and sends the results as one "gsdk_report_con" event, but only when
 * the strategy flag "domain" is true. For each pair it reads keys domainN and portN from the
 * strategy template. It times a DNS lookup, then tries a TCP connect with a 3 s timeout. The
 * outcome is encoded as an underscore-joined string stored under d1 to d6.
 */
package com.tencent.gcloud.gpm.gem.core.connect;

import com.tencent.gcloud.gpm.gem.base.report.GemReportHelper;
import com.tencent.gcloud.gpm.gem.base.utils.CollectionCompat;
import com.tencent.gcloud.gpm.template.CCStrategyTemplate;
import com.tencent.gcloud.gpm.utils.GPMLogger;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Map;

public final class ConnectivityTester {

    private final CCStrategyTemplate mCCStrategyTemplate;

    private final GemReportHelper mGemReportHelper;

    public ConnectivityTester(CCStrategyTemplate ccStrategyTemplate, GemReportHelper gemReportHelper) {
        mCCStrategyTemplate = ccStrategyTemplate;
        mGemReportHelper = gemReportHelper;
    }

    public void testConnectivity() {
        if (null == mCCStrategyTemplate || null == mGemReportHelper) {
            GPMLogger.w("[ConnectivityTester] testConnectivity: null == mCCStrategyTemplate || null == mGemReportHelper");
            return;
        }

        // The flag defaults to false, so probing runs only when the strategy turns it on.
        if (!mCCStrategyTemplate.getBool("domain", false)) {
            return;
        }

        Map<String, String> map = CollectionCompat.createMap(6);
        map.put("d1", getSocketConnectivity("domain1", "port1"));
        map.put("d2", getSocketConnectivity("domain2", "port2"));
        map.put("d3", getSocketConnectivity("domain3", "port3"));
        map.put("d4", getSocketConnectivity("domain4", "port4"));
        map.put("d5", getSocketConnectivity("domain5", "port5"));
        map.put("d6", getSocketConnectivity("domain6", "port6"));
        mGemReportHelper.reportEvent("gsdk_report_con", map);
    }

    /**
     * access to fetch connectivity result
     */
    private String getSocketConnectivity(String domainStrategyKey, String portStrategyKey) {
        final String domain = mCCStrategyTemplate.getString(domainStrategyKey, "0.0.0.0", "0.0.0.0");
        final int port = mCCStrategyTemplate.getInt(portStrategyKey, 0);
        return getSocketConnectivity(domain, port);
    }

    private static String getSocketConnectivity(String domain, int port) {
        // 格式为 domain _ connectTime _ ip _ httpDNS ip _ port _ connectStatus
        String connectivity;
        boolean connectStatus = false;
        long connectTime = -1;
        String ip = "-1";
        String httpDnsIP = "-1";
        // A null or empty domain skips any network work. Every field is -1, and port 0 is also
        // shown as -1. For example, an empty domain with port 8080 gives "-1_-1_-1_-1_8080_-1".
        if (domain == null || (null != domain && domain.length() == 0)) {
            connectivity = "-1_" + connectTime + "_" + ip + "_" + httpDnsIP + "_" + (0 == port ? -1 : port)
                    + "_-1";
            return connectivity;
        }
        Socket socket = new Socket();
        // getHttpDns returns "-1" for every host, so this field is always "-1".
        httpDnsIP = getHttpDns(domain);
        try {
            long startTime = System.currentTimeMillis();
            InetAddress address = InetAddress.getByName(domain);
            ip = address.getHostAddress();
            // connectTime covers only the DNS lookup, not the socket connect that follows.
            connectTime = (System.currentTimeMillis() - startTime);
            // InetSocketAddress is built from the host name, so the name is resolved again here.
            // The connect gives up after 3000 ms.
            socket.connect(new InetSocketAddress(domain, port), 3000);
            connectStatus = !socket.isClosed() && socket.isConnected();
            socket.close();
        } catch (Exception e) {
            GPMLogger.w("getSocketConnectivity error:" + e.getMessage());
        } finally {
            try {
                // Runs on both success and failure. Closing a socket that is already closed has no
                // effect.
                socket.close();
            } catch (IOException e) {
                GPMLogger.w("getSocketConnectivity close socket error:" + e.getMessage());
            }
        }
        // For example, host "h" resolved in 12 ms and connected on port 443 gives
        // "h_12_<ip>_-1_443_true".
        connectivity = domain + "_" + connectTime + "_" + ip + "_" + httpDnsIP + "_" + port
                + "_" + connectStatus;
        return connectivity;
    }

    private static String getHttpDns(String host) {
        return "-1";
    }

}
