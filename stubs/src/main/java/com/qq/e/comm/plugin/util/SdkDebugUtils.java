// Stand-in for the ad SDK (outside code): the SDK's debug settings; this build has no debug product config.
package com.qq.e.comm.plugin.util;

public final class SdkDebugUtils {
    private SdkDebugUtils() {
    }

    public static boolean isDebugMode() {
        return false;
    }

    public static String getDebugIp() {
        return null;
    }

    public static int getDebugPort() {
        return 0;
    }

    public static String getDebugVendorJsPath() {
        return null;
    }

    public static String getDebugIndexJsPath() {
        return null;
    }

    public static String getDebugTemplatePath() {
        return null;
    }
}
