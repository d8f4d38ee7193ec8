/*
 * Collects the settings for a start call in a mutable Builder obtained from build(); StartConfig
 * itself cannot be instantiated because its constructor is private. Each setter returns the same
 * Builder so calls can be chained. TuringSMIImpl.start passes the builder to the master engine
 * and, when a sample is uploaded, copies its unique id, scenes, usage type and gesture type into
 * an UploadConfig, so these four values decide how a live sample is sent or stored.
 */
package com.tencent.turingsmi.sdk;

import android.app.Activity;
import android.view.View;

public class StartConfig {
    private StartConfig() {
    }

    public static Builder build() {
        return new Builder();
    }

    public static class Builder {
        private Activity mMonitorActivity;
        private View mMonitorView;
        private DataUsageType mDataUsageType;
        private IClientProvider mClientProvider;
        private ITuringTouchWrapper mMonitorTouchWrapper;
        /**
         * Starts as single; the start and upload paths turn it into request mode and submode
         * codes.
         */
        private GestureType mGestureType = GestureType.GESTURETYPE_SINGLE;
        private int mScenes;
        private String mUniqueId;
        /**
         * Default 10000; setMaxDuration only ever replaces it with a positive value.
         */
        private long mMaxDuration = 10000;
        private boolean isNeedPstn = true;


        /**
         * Usage type defaults to train; fields without an initializer start as null, zero or
         * false.
         */
        private Builder() {
            this.mDataUsageType = DataUsageType.DATA_USAGE_TYPE_TRAIN;
        }

        public Activity getMonitorActivity() {
            return mMonitorActivity;
        }

        public Builder setMonitorActivity(Activity activity) {
            this.mMonitorActivity = activity;
            return this;
        }

        public ITuringTouchWrapper getMonitorTouchWrapper() {
            return mMonitorTouchWrapper;
        }

        public Builder setMonitorTouchWrapper(ITuringTouchWrapper wrapper) {
            this.mMonitorTouchWrapper = wrapper;
            return this;
        }

        public View getMonitorView() {
            return mMonitorView;
        }

        public Builder setMonitorView(View mView) {
            mMonitorView = mView;
            return this;
        }

        public DataUsageType getDataUsageType() {
            return mDataUsageType;
        }

        public Builder setDataUsageType(DataUsageType type) {
            this.mDataUsageType = type;
            return this;
        }

        public IClientProvider getClientProvider() {
            return mClientProvider;
        }

        public Builder setClientProvider(IClientProvider clientProvider) {
            this.mClientProvider = clientProvider;
            return this;
        }

        public GestureType getGestureType() {
            return mGestureType;
        }

        public Builder setGestureType(GestureType type) {
            this.mGestureType = type;
            return this;
        }

        public int getScenes() {
            return mScenes;
        }

        public Builder setScenes(int scenes) {
            this.mScenes = scenes;
            return this;
        }

        public String getUniqueId() {
            return mUniqueId;
        }

        public Builder setUniqueId(String id) {
            this.mUniqueId = id;
            return this;
        }

        public long getMaxDuration() {
            return mMaxDuration;
        }

        public Builder setMaxDuration(long duration) {
            // Zero and negative values are ignored, so setMaxDuration(0) leaves 10000 in place and
            // still returns the builder for chaining.
            if (duration <= 0) {
                return this;
            }
            this.mMaxDuration = duration;
            return this;
        }

        public boolean isNeedPstn() {
            return isNeedPstn;
        }

        public Builder setNeedPstn(boolean isNeedPstn) {
            this.isNeedPstn = isNeedPstn;
            return this;
        }

    }
}
