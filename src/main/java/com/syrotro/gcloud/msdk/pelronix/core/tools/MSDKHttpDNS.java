/*
 * Resolves a domain name to an IP string through the HttpDNS Resolver. The Resolver is initialised
 * on first use, and the request and result are logged under the caller's seqID.
 */
package com.syrotro.gcloud.msdk.pelronix.core.tools;

import com.syrotro.gcloud.msdk.pelronix.core.MSDKPlatform;
import com.tencent.itop.httpdns.Resolver;

public class MSDKHttpDNS {
    private static volatile boolean isInit;

    public static String resolve(String seqID, String domainUri) {
        String ip;
        MSDKLog.d(seqID, "dns resolve:" + domainUri);
        checkAndInit(seqID);
        ip = Resolver.getInstance().getAddrByName(domainUri);
        MSDKLog.d(seqID, "DNS resolve result:" + ip);
        return ip;
    }

    private static void checkAndInit(String seqID) {
        if (!isInit) {
            MSDKLog.d(seqID, "http dns init");
            // 使用 MSDK_GAME_ID 配置初始化 HttpDNS
            Resolver.getInstance().initWithTDM(MSDKPlatform.getActivity(), IT.getConfig("MSDK_GAME_ID", ""), 1000, false, 2003);
            // The flag is set only after initWithTDM returns. If that call throws, the flag stays
            // false and the next resolve retries initialisation.
            isInit = true;
        }

    }
}
