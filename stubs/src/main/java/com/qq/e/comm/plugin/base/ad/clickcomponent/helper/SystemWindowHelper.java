// Stand-in for the ad SDK (outside code): whether the reward view may show while the open-app dialog is up; no
// reward view is shown over it here.
package com.qq.e.comm.plugin.base.ad.clickcomponent.helper;

import com.qq.e.comm.plugin.base.ad.clickcomponent.ClickInfo;

public final class SystemWindowHelper {
    private SystemWindowHelper() {
    }

    public static boolean isJumpOutRewardViewAllowed(ClickInfo clickInfo) {
        return false;
    }
}
