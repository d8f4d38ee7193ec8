package com.tencent.turing;

import com.tencent.turingsmi.sdk.StartConfig;

/**
 * A running capture: the config it was started with, and whether it can be stopped now.
 */
public interface BuilderHolder {
    StartConfig.Builder getBuilder();

    boolean canStop();
}
