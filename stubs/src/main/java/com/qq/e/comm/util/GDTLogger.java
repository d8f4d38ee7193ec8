// Stand-in for the ad SDK (outside code): the SDK's logger, written to logcat.
package com.qq.e.comm.util;

import android.util.Log;

public final class GDTLogger {
    private static final String TAG = "gdt_ad_mob";

    private GDTLogger() {
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String msg, Throwable t) {
        Log.e(TAG, msg, t);
    }

    /** An error the SDK would also report; here it is logged only. */
    public static void report(String msg, Throwable t) {
        Log.e(TAG, msg, t);
    }
}
