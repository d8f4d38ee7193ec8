package com.belmeno.mgpa.toolkit.util;

import android.util.Log;

import java.util.Locale;

/**
 * Log output of the TGPA modules. Debug lines (d, i, debug) are written only while the log is
 * enabled; warnings and errors always are. debug, error and print use the module tag "MGPA".
 */
public class LogUtil {
    private static final String TAG = "MGPA";
    private static volatile boolean sLogEnabled = false;

    public static void enableLog(boolean enable) {
        sLogEnabled = enable;
    }

    public static boolean isDebugLogOpen() {
        return sLogEnabled;
    }

    public static void d(String tag, String msg) {
        if (sLogEnabled) {
            Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (sLogEnabled) {
            Log.i(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    /** Formats with String.format; a format that does not match its arguments is logged as is. */
    public static void debug(String fmt, Object... args) {
        if (sLogEnabled) {
            Log.d(TAG, format(fmt, args));
        }
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }

    /** Always written, like a warning: for the few lines a release build keeps. */
    public static void print(String fmt, Object... args) {
        Log.i(TAG, format(fmt, args));
    }

    private static String format(String fmt, Object... args) {
        if (args == null || args.length == 0) {
            return fmt;
        }
        try {
            return String.format(Locale.ENGLISH, fmt, args);
        } catch (RuntimeException e) {
            return fmt;
        }
    }
}
