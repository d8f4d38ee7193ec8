package com.tencent.turingsmi.sdk;

/**
 * What the host hands the SDK at start: its limits and the provider of device ids.
 */
public class TuringSMIJob {
    private final TuringSMIConfig config;
    private final ITuringInfoProvider infoProvider;

    private TuringSMIJob(Builder builder) {
        this.config = builder.config;
        this.infoProvider = builder.infoProvider;
    }

    public TuringSMIConfig getTuringSMIConfig() {
        return config;
    }

    public ITuringInfoProvider getTInfoProvider() {
        return infoProvider;
    }

    public static class Builder {
        private TuringSMIConfig config = new TuringSMIConfig();
        private ITuringInfoProvider infoProvider;

        public Builder setTuringSMIConfig(TuringSMIConfig config) {
            this.config = config;
            return this;
        }

        public Builder setTInfoProvider(ITuringInfoProvider infoProvider) {
            this.infoProvider = infoProvider;
            return this;
        }

        public TuringSMIJob build() {
            return new TuringSMIJob(this);
        }
    }
}
