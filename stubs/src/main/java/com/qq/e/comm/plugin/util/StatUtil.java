// Stand-in for the ad SDK (outside code): makes a click's stat event.
package com.qq.e.comm.plugin.util;

import com.qq.e.comm.plugin.base.ad.clickcomponent.ClickInfo;
import com.qq.e.comm.plugin.stat.StatEvent;

public final class StatUtil {
    private StatUtil() {
    }

    public static StatEvent createStatEvent(ClickInfo clickInfo, boolean withAdInfo) {
        StatEvent event = new StatEvent();
        if (withAdInfo && clickInfo != null) {
            event.put("adInfo", clickInfo.getAdInfo());
        }
        return event;
    }
}
