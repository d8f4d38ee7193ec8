package com.belmeno.mgpa.vendor.utils;

import android.os.Build;

import com.belmeno.mgpa.vendor.IVendorBridge;

/**
 * The phone's maker: android.os.Build, or the host's OSTool once one is set.
 */
public final class OSUtil {
    private static IVendorBridge.OSTool proxy;

    private OSUtil() {
    }

    public static void setProxy(IVendorBridge.OSTool osTool) {
        proxy = osTool;
    }

    public static String getManufacturer() {
        IVendorBridge.OSTool tool = proxy;
        return tool == null ? Build.MANUFACTURER : tool.getManufacturer();
    }
}
