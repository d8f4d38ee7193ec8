/*
 * Routes the library's log calls through one static IDownloadLogger that callers can swap with
 * setLogger. Until it is replaced, the default forwards each level straight to android.util.Log
 * with the same tag and message. The facade methods debug, i, warn, error and errorWithCause map
 * onto the logger's d, i, w, e and three-argument e.
 */
package com.tencent.tkd.downloader.utils;

import android.util.Log;

/**
 * 日志
 */
public final class DownloadLog {
    private static IDownloadLogger logger = new IDownloadLogger() {
        @Override
        public void d(String tag, String msg) {
            Log.d(tag, msg);
        }

        @Override
        public void i(String tag, String msg) {
            Log.i(tag, msg);
        }

        @Override
        public void w(String tag, String msg) {
            Log.w(tag, msg);
        }

        @Override
        public void e(String tag, String msg) {
            Log.e(tag, msg);
        }

        @Override
        public void e(String tag, String msg, Throwable e) {
            Log.e(tag, msg, e);
        }

        @Override
        public void w(String tag, Throwable t) {
            Log.w(tag, t);
        }
    };

    /**
     * The default instance is not kept anywhere, so replacing it lasts for every later call unless
     * the caller supplies another logger.
     */
    public static void setLogger(IDownloadLogger logger) {
        DownloadLog.logger = logger;
    }

    public static void debug(String tag, String msg) {
        DownloadLog.logger.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        logger.i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        logger.w(tag, msg);
    }

    public static void error(String tag, String msg) {
        logger.e(tag, msg);
    }

    public static void errorWithCause(String tag, String msg, Throwable throwable) {
        logger.e(tag, msg, throwable);
    }
}
