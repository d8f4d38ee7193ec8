/*
 * Routes the widget's log calls through one shared wrapper that adds the "TMA_Scratch:" tag
 * prefix, filters by level, and writes either to Android's Log or to a LogProxy installed by
 * setLogProxy. The static methods are the entry points. With no proxy installed the threshold is
 * INFO, so d() output is dropped.
 */
package com.tencent.ams.music.widget.scratch.impl;

import android.util.Log;

import com.tencent.ams.music.widget.scratch.LogProxy;

public class Logger {

    private Logger() {

    }

    /**
     * Starts with no proxy; setLogProxy swaps the delegate inside this same wrapper, which stays
     * in use for the life of the class.
     */
    private static final LogProxyWrapper logProxyWrapper = new LogProxyWrapper(null);

    private static class LogProxyWrapper implements LogProxy {

        private static final String TAG_PREFIX = "TMA_Scratch:";

        public LogProxyWrapper(LogProxy logProxy) {
            this.logProxy = logProxy;
        }

        private LogProxy logProxy;

        /**
         * An installed proxy decides both the threshold and where messages go.
         */
        @Override
        public int logLevel() {
            return (null == logProxy) ? Log.INFO : logProxy.logLevel();
        }

        @Override
        public void d(String tag, String msg) {
            // A message passes when the threshold is at or below its level, using Log's ordering
            // DEBUG 3, INFO 4, WARN 5, ERROR 6. With threshold WARN, i() is dropped (5 > 4) and
            // w() passes.
            if (logLevel() <= Log.DEBUG) {
                if (null == logProxy) {
                    Log.d(getTag(tag), msg);
                } else {
                    logProxy.d(getTag(tag), msg);
                }
            }
        }

        @Override
        public void i(String tag, String msg) {
            if (logLevel() <= Log.INFO) {
                if (null == logProxy) {
                    Log.i(getTag(tag), msg);
                } else {
                    logProxy.i(getTag(tag), msg);
                }
            }
        }

        @Override
        public void w(String tag, String msg) {
            if (logLevel() <= Log.WARN) {
                if (null == logProxy) {
                    Log.w(getTag(tag), msg);
                } else {
                    logProxy.w(getTag(tag), msg);
                }
            }
        }

        @Override
        public void e(String tag, String msg, Throwable t) {
            if (logLevel() <= Log.ERROR) {
                if (null == logProxy) {
                    Log.e(getTag(tag), msg, t);
                } else {
                    logProxy.e(getTag(tag), msg, t);
                }
            }
        }

        private static String getTag(String originalTag) {
            return TAG_PREFIX + originalTag;
        }
    }

    /**
     * Passing null sends output back to Android's Log at threshold INFO.
     */
    public static void setLogProxy(LogProxy logProxy) {
        logProxyWrapper.logProxy = logProxy;
    }

    public static void d(String tag, String msg) {
        logProxyWrapper.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        logProxyWrapper.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        logProxyWrapper.w(tag, msg);
    }

    public static void e(String tag, String msg, Throwable t) {
        logProxyWrapper.e(tag, msg, t);
    }

    /**
     * Passes a null throwable, so only the message is logged.
     */
    public static void e(String tag, String msg) {
        logProxyWrapper.e(tag, msg, null);
    }
}
