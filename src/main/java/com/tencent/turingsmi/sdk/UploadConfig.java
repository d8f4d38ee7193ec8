package com.tencent.turingsmi.sdk;

import com.tencent.turing.BaseStruct;

/**
 * Only the nested Builder is used; it carries what upload sends: a report taken by start, or,
 * without one, the stored samples of the scene.
 */
public class UploadConfig {
    private UploadConfig() {
    }

    public static Builder build() {
        return new Builder();
    }

    public static class Builder {
        private String mUniqueId;
        private int mScenes;
        private DataUsageType mDataUsageType = DataUsageType.DATA_USAGE_TYPE_TRAIN;
        private GestureType mGestureType = GestureType.GESTURETYPE_SINGLE;
        private BaseStruct mDataReq;
        private boolean mIsCache;

        private Builder() {
        }

        public String getUniqueId() {
            return mUniqueId;
        }

        public Builder setUniqueId(String id) {
            this.mUniqueId = id;
            return this;
        }

        public int getScenes() {
            return mScenes;
        }

        public Builder setScenes(int scenes) {
            this.mScenes = scenes;
            return this;
        }

        public DataUsageType getDataUsageType() {
            return mDataUsageType;
        }

        public Builder setDataUsageType(DataUsageType type) {
            this.mDataUsageType = type;
            return this;
        }

        public GestureType getGestureType() {
            return mGestureType;
        }

        public Builder setGestureType(GestureType type) {
            this.mGestureType = type;
            return this;
        }

        public BaseStruct getDataReq() {
            return mDataReq;
        }

        public Builder setDataReq(BaseStruct dataReq) {
            this.mDataReq = dataReq;
            return this;
        }

        public boolean isIsCache() {
            return mIsCache;
        }

        /** With cache set, a report that fails to upload is stored as a sample. */
        public Builder setIsCache(boolean isCache) {
            this.mIsCache = isCache;
            return this;
        }
    }
}
