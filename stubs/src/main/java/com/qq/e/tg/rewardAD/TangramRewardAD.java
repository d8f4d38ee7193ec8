// Stand-in for the ad SDK (outside code, ad service not rebuilt): reports no ad unless a test's own call sets one to load.
package com.qq.e.tg.rewardAD;

import android.content.Context;
import android.os.SystemClock;

import com.qq.e.comm.constants.LoadAdParams;
import com.qq.e.comm.util.AdError;

public class TangramRewardAD {
    public static final int NO_AD = 5004;
    /** null: no ad to fill; otherwise whether the next ad grants its reward. Set only by a test. */
    private static Boolean nextAdRewards;

    private final TangramRewardADListener listener;
    private boolean loaded;
    private boolean shown;
    private long expireTimestamp;

    public TangramRewardAD(Context context, String appId, String posId, TangramRewardADListener listener) {
        this.listener = listener;
    }

    public static void setNextAd(Boolean rewards) {
        nextAdRewards = rewards;
    }

    public void setLoadAdParams(LoadAdParams params) {
    }

    public void loadAD() {
        if (nextAdRewards == null) {
            listener.onError(new AdError(NO_AD, "no ad to show"));
            return;
        }
        loaded = true;
        shown = false;
        expireTimestamp = SystemClock.elapsedRealtime() + 30 * 60 * 1000;
        listener.onADLoad();
    }

    public boolean hasShown() {
        return shown;
    }

    public long getExpireTimestamp() {
        return expireTimestamp;
    }

    public void showAD() {
        if (!loaded || shown) {
            return;
        }
        shown = true;
        listener.onADShow();
        listener.onADExpose();
        if (nextAdRewards) {
            listener.onReward(new RewardResult());
        }
        listener.onADComplete();
        listener.onADClose();
    }
}
