/*
 * Device identifier source that extends DeviceInfoProvider, re-declares its getters and adds
 * getSDCid with a force flag.
 */
package com.tencent.turingsmi.sdk;

import com.tencent.turingfd.sdk.game.DeviceInfoProvider;

public interface ITuringInfoProvider extends DeviceInfoProvider {
    @Override
    String getAndroidId();

    @Override
    String getImei();

    @Override
    String getImsi();

    String getSDCid(boolean force);

    @Override
    String getModel();
}
