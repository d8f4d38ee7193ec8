// Stand-in for the ad SDK (outside code): whether an ad is a contract (guaranteed) ad.
package com.qq.e.comm.plugin.util;

import com.qq.e.comm.plugin.base.ad.model.BaseAdInfo;

public final class ContractAdUtil {
    private ContractAdUtil() {
    }

    public static boolean isContractAd(BaseAdInfo adInfo) {
        return adInfo != null && adInfo.isContractAd();
    }
}
