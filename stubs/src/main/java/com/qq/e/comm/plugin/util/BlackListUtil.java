// Stand-in for the ad SDK (outside code): whether an ad's app is on a config black list (comma-separated packages).
package com.qq.e.comm.plugin.util;

import com.qq.e.comm.plugin.base.ad.model.BaseAdInfo;
import com.qq.e.comm.plugin.config.ConfigCenter;

import java.util.Arrays;

public final class BlackListUtil {
    private BlackListUtil() {
    }

    public static boolean isHit(BaseAdInfo adInfo, String key) {
        String list = ConfigCenter.getString(adInfo, key, "");
        return adInfo != null && !list.isEmpty() && Arrays.asList(list.split(",")).contains(adInfo.getPackageName());
    }
}
