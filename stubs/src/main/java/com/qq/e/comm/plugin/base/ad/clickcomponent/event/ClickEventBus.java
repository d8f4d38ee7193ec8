// Stand-in for the ad SDK (outside code): the click chain's event bus; events are logged, nothing listens here.
package com.qq.e.comm.plugin.base.ad.clickcomponent.event;

import com.qq.e.comm.plugin.base.ad.model.BaseAdInfo;
import com.qq.e.comm.util.GDTLogger;

public final class ClickEventBus {
    private static final ClickEventBus INSTANCE = new ClickEventBus();

    private ClickEventBus() {
    }

    public static ClickEventBus getInstance() {
        return INSTANCE;
    }

    public void post(int clickSource, int event, BaseAdInfo adInfo) {
        GDTLogger.d("ClickEventBus post source " + clickSource + ", event " + event);
    }
}
