package com.belmeno.mgpa.deviceid.utils;

import android.util.Log;

import java.util.Locale;

/**
 * Log of the device-id getters, all under one tag.
 */
public class LogUtil {
    private static final String TAG = "MTGPA_IDGetter";

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void debug(String msg, Throwable t) {
        Log.d(TAG, msg, t);
    }

    public static void debug(String fmt, Object... args) {
        Log.d(TAG, String.format(Locale.ENGLISH, fmt, args));
    }

    public static void print(String msg) {
        Log.i(TAG, msg);
    }

    public static void error(String msg, Throwable t) {
        Log.e(TAG, msg, t);
    }
}
