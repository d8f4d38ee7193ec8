package com.tencent.ams.fusion.dynamic;

import java.util.Map;

import org.json.JSONObject;

/**
 * What the splash host answers and is told through the dynamic view's JS bridge
 * (modules "SplashAd" and "AdCommon") and its error paths.
 */
public interface DynamicViewBridgeListener {

    /** The dynamic view failed; the host falls back to its own splash. */
    void onError(int errorCode);

    void onViewLoadComplete();

    void onRenderFinish();

    /** The engine crashed after rendering; the splash is skipped. */
    void onJSHandlerError();

    boolean isVideoPlayable(String videoUrl, String videoMd5);

    long getTimeLife();

    void onAdJump(JSONObject data);

    boolean canShowCustomSkipButton(boolean timerEnable);

    boolean canShowCustomWifiPreload();

    void onAdSkipped(boolean isUserSkip, int type);

    long getTimerIntervalMs();

    void onTimerTick(int timeLeft);

    void onVideoPlayerEventChange(int eventType);

    boolean canShowCustomVoiceButton();

    boolean canShowVideoVoiceButton();

    void onVideoMuteChanged(int volume);

    Map<String, Object> getDefaultVolumeButtonPosition();

    Map<String, Object> getDefaultAdSymbolPosition();

    boolean canShowCustomAdIcon();

    /** @return whether the video was muted before the click */
    boolean handleVoiceButtonClick();

    int getBottomSafeAreaHeight();

    boolean isSupport(JSONObject data);

    void onDowngrade();

    boolean canShowFreeMode();
}
