// Stand-in for the ad SDK (outside code): global settings of the ad SDK.
package com.qq.e.comm.managers.setting;

import com.qq.e.comm.managers.status.DeviceInfoSetting;

public class GlobalSetting {
    private static DeviceInfoSetting deviceInfoSetting;
    private static volatile Class landingPageRouterClass;

    public static void setDeviceInfoSetting(DeviceInfoSetting setting) {
        deviceInfoSetting = setting;
    }

    /** The host's router activity that app launches from ads go through, or null. */
    public static Class getLandingPageRouterClass() {
        return landingPageRouterClass;
    }

    public static void setLandingPageRouterClass(Class routerClass) {
        landingPageRouterClass = routerClass;
    }
}
