package com.tencent.gcloud.gpm.utils;

import android.util.Log;

import com.tencent.gcloud.gpm.jni.GPMNativeHelper;
import com.tencent.gcloud.gpm.messageobserver.IMessageObserver;

public class GPMLogger {
    public static final String LOG_TAG = "GPMSDK";

    public static final int VERBOSE = 1;
    public static final int INFO = 2;
    public static final int WARN = 3;
    public static final int ERROR = 4;
    public static final int VITAL = 5;
    public static boolean sEnableDebugLog = false;
    private static boolean sVerboseMode = false;
    private static IMessageObserver sLogObserver = null;

    /**
     * set log observer, only the first one set is kept
     * @param observer log observer
     */
    public static void setLogObserver(IMessageObserver observer) {
        // A null observer does not take the slot; a later non-null one still gets installed.
        if (sLogObserver == null) {
            sLogObserver = observer;
        }
    }

    /**
     * enable verbose mode
     * debug messages are also printed to logcat
     */
    public static void enableVerboseMode() {
        sVerboseMode = true;
    }

    /**
     * enable debug log
     */
    public static void enableDebugMode() {
        sEnableDebugLog = true;
    }

    /**
     * check debug mode
     */
    public static boolean isDebugMode() {
        return sEnableDebugLog;
    }

    /**
     * pass a message to the log observer when debug mode is on
     * @param pushMsgID message id
     * @param msg message
     */
    public static void dispatch(int pushMsgID, String msg) {
        // Null messages are dropped before any formatting or native call, as in every entry point.
        if (msg == null) {
            return;
        }

        // Forwarded only in debug mode; id 7 and "ready" become "[GPM]7__ready".
        if (sEnableDebugLog) {
            doObserver(Log.ERROR, String.format("[GPM]%d__%s", Integer.valueOf(pushMsgID), msg), null);
        }
    }

    /**
     * A debug information output.
     */

    public static void d(String msg) {
        if (msg == null) {
            return;
        }

        // Goes only to logcat and only in verbose mode; this overload never reaches the native
        // logger.
        if (sVerboseMode) {
            Log.d(LOG_TAG, msg);
        }
    }

    public static void d(Exception e, String msg) {
        if (msg == null) {
            return;
        }

        if (sVerboseMode) {
            Log.d(LOG_TAG, msg);
        }
        GPMNativeHelper.nativeLogger(VERBOSE, msg+"\n "+e.getMessage());
    }

    /**
     * A warning information output.
     */

    public static void w(String msg) {
        if (msg == null) {
            return;
        }

        GPMNativeHelper.nativeLogger(WARN, msg);
    }


    public static void w(Exception e, String msg) {
        if (msg == null) {
            return;
        }

        // Unlike w(String), this overload writes to logcat whether or not verbose mode is on.
        Log.w(LOG_TAG, msg);
        GPMNativeHelper.nativeLogger(WARN, msg+"\n "+e.getMessage());
    }

    /**
     * A normal information output.
     */
    public static void i(String msg) {
        if (msg == null) {
            return;
        }

        GPMNativeHelper.nativeLogger(INFO, msg);
    }

    public static void i(Exception e, String msg) {
        if (msg == null) {
            return;
        }

        GPMNativeHelper.nativeLogger(INFO, msg+"\n "+e.getMessage());
    }
    /**
     * A vital information output.
     *
     * @param msg GPM message
     */
    public static void v(String msg) {
        if (msg == null) {
            return;
        }

        GPMNativeHelper.nativeLogger(VITAL, msg);
    }

    /**
     * An error information output.
     */

    public static void e(String msg) {
        if (msg == null) {
            return;
        }

        GPMNativeHelper.nativeLogger(ERROR, msg);
    }

    public static void e(Exception e, String msg) {
        if (msg == null) {
            return;
        }

        GPMNativeHelper.nativeLogger(ERROR, msg+"\n "+e.getMessage());
    }

    /**
     * The observer receives only the text, plus the stack trace when a throwable is given; level
     * is not used.
     */
    private static void doObserver(int level, String msg, Throwable e) {
        if (e != null) {
            msg = msg + "\n" + Log.getStackTraceString(e);
        }

        if (sLogObserver != null) {
            sLogObserver.onMessage(msg);
        }
    }
}
