/*
 * Turns the ad SDK's reward-video events into AdsJNI state changes and callbacks. A load sets
 * AdsJNI.AdLoaded and re-enters ShowAds to display the ad. A reward notice sets CanReward, and
 * closing reports success or failure from that flag. Errors report CallError, and the remaining
 * events only log.
 */
package com.tencent.pocket;

import android.util.Log;

import com.qq.e.comm.util.AdError;
import com.qq.e.tg.rewardAD.RewardResult;
import com.qq.e.tg.rewardAD.TangramRewardADData;
import com.qq.e.tg.rewardAD.TangramRewardADListener;

public class GDTRewardVideoListener implements TangramRewardADListener {

    @Override
    public void onADClick() {
        Log.i("AdsJNI in Android", "onADClick");
    }

    @Override
    public void onADClose() {
        Log.i("AdsJNI in Android", "onADClose");
        // The reward flag must be set by onReward(RewardResult) before the close; closing earlier
        // reports CallFail.
        if (AdsJNI.CanReward)
            AdsJNI.CallSuccess();
        else
            AdsJNI.CallFail();
        // Reset so that a later close without a new reward notice reports failure.
        AdsJNI.CanReward = false;
    }

    @Override
    public void onADExpose() {
        Log.i("AdsJNI in Android", "onADExpose");
    }

    @Override
    public void onADLoad() {
        Log.i("AdsJNI in Android", "onADLoad");
        // 广告成功加载后，可进行广告展示
        AdsJNI.AdLoaded = true;
        // With AdLoaded now true, ShowAds takes its show path instead of loading again.
        AdsJNI.ShowAds();
    }

    @Override
    public void onADShow() {
        Log.i("AdsJNI in Android", "onADShow");
    }

    @Override
    public void onError(AdError error) {
        Log.i("AdsJNI in Android", "onError");
        Log.i("AdsJNI in Android", "error id = " + error.getErrorCode());
        Log.i("AdsJNI in Android", "error msg = " + error.getErrorMsg());
        // Errors go to CallError without touching AdLoaded or CanReward.
        AdsJNI.CallError();
    }

    @Override
    public void onReward() {
        Log.i("AdsJNI in Android", "onReward");
    }

    @Override
    public void onADCached() {
        Log.i("AdsJNI in Android", "onADCached");
    }

    @Override
    public void onADComplete() {
        Log.i("AdsJNI in Android", "onADComplete");
    }

    @Override
    public void onADPlay(TangramRewardADData tangramRewardADData) {
        Log.i("AdsJNI in Android", "onADPlay");
    }

    @Override
    public void onReward(RewardResult result) {
        Log.i("AdsJNI in Android", "onReward(result)");
        // Only this overload grants the reward; the no-argument onReward above only logs.
        AdsJNI.CanReward = true;
    }
}
