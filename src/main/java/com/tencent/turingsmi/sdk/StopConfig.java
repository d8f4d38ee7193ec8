/*
 * Builder-only configuration for stop: its single flag for whether samples are needed defaults to
 * true, and TuringSMIImpl.stop hands the whole builder to the master manager.
 */
package com.tencent.turingsmi.sdk;

public class StopConfig {
    private StopConfig() {
    }

    public static Builder build() {
        return new Builder();
    }

    public static class Builder {
        private boolean mIsNeedSamples = true;

        private Builder() {
        }

        public boolean isNeedSamples() {
            return mIsNeedSamples;
        }

        public Builder setNeedSamples(boolean isNeed) {
            this.mIsNeedSamples = isNeed;
            return this;
        }
    }
}
