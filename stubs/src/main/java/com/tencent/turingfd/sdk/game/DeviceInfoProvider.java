// Stand-in for the device-fingerprint SDK (com.tencent.turingfd.sdk.game): the device-info interface the host implements.
package com.tencent.turingfd.sdk.game;

public interface DeviceInfoProvider {
    String getAndroidId();

    String getImei();

    String getImsi();

    String getModel();
}
