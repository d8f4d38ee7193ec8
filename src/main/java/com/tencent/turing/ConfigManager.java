package com.tencent.turing;

import com.tencent.turingsmi.sdk.TuringSMIConfig;

/**
 * Gives the SDK the limits the host set in its job.
 */
public class ConfigManager {
    private final TuringEnvironment environment;

    public ConfigManager(TuringEnvironment environment) {
        this.environment = environment;
    }

    public TuringSMIConfig getTSConfig() {
        return this.environment.getJob().getTuringSMIConfig();
    }
}
