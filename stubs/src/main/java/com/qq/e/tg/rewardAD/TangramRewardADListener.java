// Stand-in for the ad SDK (outside code): the rewarded ad's listener.
package com.qq.e.tg.rewardAD;

import com.qq.e.comm.util.AdError;

public interface TangramRewardADListener {
    void onADClick();
    void onADClose();
    void onADExpose();
    void onADLoad();
    void onADShow();
    void onError(AdError error);
    void onReward();
    void onADCached();
    void onADComplete();
    void onADPlay(TangramRewardADData data);
    void onReward(RewardResult result);
}
