// Stand-in for the ad SDK (outside code): one click on an ad: the ad, where it was clicked, and what the click chain
// found out. reportC2s only counts here, nothing is sent.
package com.qq.e.comm.plugin.base.ad.clickcomponent;

import com.qq.e.comm.plugin.base.ad.callback.JumpOutCallback;
import com.qq.e.comm.plugin.base.ad.model.BaseAdInfo;
import com.qq.e.comm.util.GDTLogger;

import org.json.JSONObject;

public class ClickInfo {
    private final JSONObject mAdInfo;
    private final BaseAdInfo mAdModel;
    private final ClickHandler mClickHandler;
    private int mClickArea;
    private int mClickSource;
    private int mSceneType;
    private int mClickStatus;
    private boolean mDualOrTripleLink;
    private String mReportData;
    private String mRewardLandingPageUrl;
    private String mLandingPageUrl;
    private DestUrlFetcher mDestUrlFetcher;
    private JumpOutCallback mJumpOutCallback;
    private JSONObject mExtraMessage;
    private boolean mRealClickFired;
    private boolean mClickReported;
    private boolean mFallbackToH5;

    public ClickInfo(JSONObject adInfo, ClickHandler clickHandler) {
        mAdInfo = adInfo;
        mAdModel = new BaseAdInfo(adInfo);
        mClickHandler = clickHandler;
    }

    public JSONObject getAdInfo() {
        return mAdInfo;
    }

    public BaseAdInfo getAdModel() {
        return mAdModel;
    }

    public ClickHandler getClickHandler() {
        return mClickHandler;
    }

    public int getClickArea() {
        return mClickArea;
    }

    public int getClickSource() {
        return mClickSource;
    }

    public int getSceneType() {
        return mSceneType;
    }

    public int getClickStatus() {
        return mClickStatus;
    }

    public boolean isDualOrTripleLink() {
        return mDualOrTripleLink;
    }

    public String getReportData() {
        return mReportData;
    }

    public String getRewardLandingPageUrl() {
        return mRewardLandingPageUrl;
    }

    public void setRewardLandingPageUrl(String url) {
        mRewardLandingPageUrl = url;
    }

    public boolean isLandingPageRewardIgnore() {
        return false;
    }

    public boolean isLandingPageCountdown() {
        return false;
    }

    public String getLandingPageUrl() {
        return mLandingPageUrl;
    }

    public void setLandingPageUrl(String url) {
        mLandingPageUrl = url;
    }

    public DestUrlFetcher getDestUrlFetcher() {
        return mDestUrlFetcher;
    }

    public void setDestUrlFetcher(DestUrlFetcher fetcher) {
        mDestUrlFetcher = fetcher;
    }

    public JumpOutCallback getJumpOutCallback() {
        return mJumpOutCallback;
    }

    public void setJumpOutCallback(JumpOutCallback callback) {
        mJumpOutCallback = callback;
    }

    public void setExtraMessage(JSONObject extraMessage) {
        mExtraMessage = extraMessage;
    }

    public void setRealClickFired(boolean fired) {
        mRealClickFired = fired;
    }

    public boolean hasReportedClick() {
        return mRealClickFired;
    }

    public void setClickReported(boolean reported) {
        mClickReported = reported;
    }

    public void setFallbackToH5(boolean fallbackToH5) {
        mFallbackToH5 = fallbackToH5;
    }

    /** The c2s click report; logged, nothing is sent. */
    public void reportC2s() {
        GDTLogger.d("ClickInfo reportC2s");
    }
}
