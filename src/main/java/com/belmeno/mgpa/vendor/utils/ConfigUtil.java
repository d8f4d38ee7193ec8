package com.belmeno.mgpa.vendor.utils;

/**
 * Values the host hands to the vivo bridges through VendorBridgeManager.setConfigData.
 */
public final class ConfigUtil {
    private static volatile String vivoPermissionCode;
    private static volatile String vivoGameFlags;

    private ConfigUtil() {
    }

    /**
     * The code the game registers with vivo's game service (VivoBinderBridge).
     */
    public static void setVivoPermissionCode(String code) {
        vivoPermissionCode = code;
    }

    public static String getVivoPermissionCode() {
        return vivoPermissionCode;
    }

    /**
     * The event flags the KOG build subscribes to at vivo's game service (VivoKogBinderBridge).
     */
    public static void setVivoGameFlags(String flags) {
        vivoGameFlags = flags;
    }

    public static String getVivoGameFlags() {
        return vivoGameFlags;
    }
}
