package com.belmeno.mgpa.vendor.utils;

import android.util.Log;

import com.belmeno.mgpa.vendor.IVendorBridge;

import java.util.Locale;

/**
 * The bridges' log: android.util.Log, or the host's LogTool once VendorBridgeManager.setProxyUtils
 * has set one (debug lines then go out only in the host's debug mode). A message with arguments is
 * a String.format pattern.
 */
public final class LogUtil {
    private static final String TAG = "VendorBridge";
    private static IVendorBridge.LogTool proxy;

    private LogUtil() {
    }

    public static void setProxy(IVendorBridge.LogTool logTool) {
        proxy = logTool;
    }

    public static void debug(String format, Object... args) {
        IVendorBridge.LogTool tool = proxy;
        if (tool == null) {
            Log.d(TAG, format(format, args));
        } else if (tool.isDebugMode()) {
            tool.debug(format(format, args));
        }
    }

    public static void print(String format, Object... args) {
        IVendorBridge.LogTool tool = proxy;
        if (tool == null) {
            Log.i(TAG, format(format, args));
        } else {
            tool.print(format(format, args));
        }
    }

    public static void error(String msg) {
        IVendorBridge.LogTool tool = proxy;
        if (tool == null) {
            Log.e(TAG, msg);
        } else {
            tool.error(msg);
        }
    }

    private static String format(String format, Object... args) {
        return args.length == 0 ? format : String.format(Locale.ENGLISH, format, args);
    }
}
