// Stand-in for the ad SDK's Mosaic debug settings, outside code: no script engine runs here, so there is no
// debug server to reach and the address is not used.
package com.tencent.ams.mosaic.utils;

public final class DebugUtils {
    private static final DebugUtils INSTANCE = new DebugUtils();

    private DebugUtils() {
    }

    public static DebugUtils getInstance() {
        return INSTANCE;
    }

    public void setDebugIpAddress(String ipAddress) {
    }

    public void setDebugPort(int port) {
    }

    public void setCustomCommonJsPath(String path) {
    }

    public void setCustomTemplateJsPath(String path) {
    }

    public void setCustomTemplatePath(String path) {
    }
}
