// Stand-in for the ad SDK (outside code): where an ad is shown.
package com.qq.e.comm.plugin.base.ad;

public final class AdSceneType {
    public static final int SPLASH = 1;

    private AdSceneType() {
    }
}
