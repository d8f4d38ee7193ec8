package com.tencent.turing;

import com.tencent.turingsmi.sdk.StartConfig;
import com.tencent.turingsmi.sdk.StopConfig;

/**
 * Starts and stops touch capture.
 */
public interface EngineController {
    boolean start(StartConfig.Builder builder, StartCallback startCallback);

    boolean isRunning();

    boolean stop(StopConfig.Builder builder);

    boolean stopImmediately();
}
