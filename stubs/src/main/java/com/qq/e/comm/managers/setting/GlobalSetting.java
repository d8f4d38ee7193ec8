// Stand-in for the ad SDK (outside code): global settings of the ad SDK.
package com.qq.e.comm.managers.setting;

import com.qq.e.comm.managers.status.DeviceInfoSetting;

public class GlobalSetting {
    private static DeviceInfoSetting deviceInfoSetting;

    public static void setDeviceInfoSetting(DeviceInfoSetting setting) {
        deviceInfoSetting = setting;
    }
}
