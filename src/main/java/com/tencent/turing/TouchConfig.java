package com.tencent.turing;

import com.tencent.turingsmi.sdk.StartConfig;

/**
 * What a touch handler drives: start when a gesture begins, stop when it has ended.
 */
public interface TouchConfig {
    StartConfig.Builder getBuilder();

    void start();

    void stop();
}
