// Stand-in for the ad SDK (outside code): asks whether the user cancelled a jump; no confirm dialog is shown here.
package com.qq.e.comm.plugin.base.ad.clickcomponent.checker;

import android.content.Context;

import com.qq.e.comm.plugin.base.ad.clickcomponent.ClickInfo;

public final class ClickJumpChecker {
    private ClickJumpChecker() {
    }

    public static boolean isJumpCanceled(ClickInfo clickInfo, Context context) {
        return false;
    }
}
