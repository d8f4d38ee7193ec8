/*
 * Routes log messages to native code once NDKHelper reports the C++ side ready, and to
 * MSDKPIXLogger before that. isCloseLog suppresses every level, and isDebug gates info and debug,
 * while error and warn are emitted whenever logging is open. Setters store the Java flag and
 * forward it to native only if native is already ready; this class never resends earlier settings.
 */
package com.syrotro.gcloud.msdk.pelronix.core.tools;

import com.syrotro.gcloud.msdk.pelronix.core.NDKHelper;
import com.syrotro.gcloud.msdk.pelronix.core.log.MSDKPIXLogger;

public class MSDKLog {
    public static final int DEBUG_LEVEL = 1;
    public static final int INFO_LEVEL = 2;
    public static final int WARN_LEVEL = 3;
    public static final int ERROR_LEVEL = 4;
    public static final int NONE_LEVEL = 5;

    private static final String TAG = "MSDKPIX";
    static int level = ERROR_LEVEL;
    static Boolean isDebug = false;
    static Boolean isCloseLog = false;

    public static boolean getIsDebug() {
        return isDebug;
    }

    public static boolean getIsCloseLog() {
        return isCloseLog;
    }

    public static void setIsCloseLog(boolean close) {
        isCloseLog = close;
        // Before native is ready, only the Java flag changes, and that flag still governs the
        // e/w/i/d checks.
        if (NDKHelper.isCppReady()) {
            nativeSetIsCloseLog(close);
        }
    }

    public static void setIsDebug(boolean debug) {
        isDebug = debug;
        if (NDKHelper.isCppReady()) {
            nativeSetIsDebug(debug);
        }
    }

    public static void setIsUseXLog(boolean useXLog) {
        if (NDKHelper.isCppReady()) {
            nativeUseXLog(useXLog);
        }
    }

    public static void setGameID(int gameId) {
        if (NDKHelper.isCppReady()) {
            nativeSetGameID(gameId);
        }
    }

    public static void e(String seqID, String msg) {
        if (getIsCloseLog()) {
            return;
        }
        if (NDKHelper.isCppReady()) {
            nativeXLog(ERROR_LEVEL, seqID, msg);
        } else {
            MSDKPIXLogger.e(seqID, msg);
        }
    }

    public static void w(String seqID, String msg) {
        if (getIsCloseLog()) {
            return;
        }
        if (NDKHelper.isCppReady()) {
            nativeXLog(WARN_LEVEL, seqID, msg);
        } else {
            MSDKPIXLogger.w(seqID, msg);
        }
    }

    public static void i(String seqID, String msg) {
        if (getIsCloseLog()) {
            return;
        }
        boolean isDebug = getIsDebug();
        if (isDebug) {
            if (NDKHelper.isCppReady()) {
                nativeXLog(INFO_LEVEL, seqID, msg);
            } else {
                MSDKPIXLogger.i(seqID, msg);
            }
        }
    }

    public static void d(String seqID, String msg) {
        if (getIsCloseLog()) {
            return;
        }
        if (getIsDebug()) {
            if (NDKHelper.isCppReady()) {
                nativeXLog(DEBUG_LEVEL, seqID, msg);
            } else {
                MSDKPIXLogger.d(seqID, msg);
            }
        }
    }

    /**
     * The level arrives as a long and the line as a double, and both are narrowed by casts, so
     * 12.9 becomes 12. Null or empty strings become "". The message goes straight to native
     * without checking readiness or isDebug.
     */
    public static void logging(long lvl, String seqId, String fileName, double lineNumberD, String funcName, String msg) {
        if (getIsCloseLog()) {
            return;
        }
        final int level = (int) lvl;
        final String tag = (seqId == null || seqId.isEmpty()) ? "" : seqId;
        final String file = (fileName == null || fileName.isEmpty()) ? "" : fileName;
        final int lineNumber = (int) lineNumberD;
        final String func = (funcName == null || funcName.isEmpty()) ? "" : funcName;
        final String message = (msg == null || msg.isEmpty()) ? "" : msg;
        nativeXLog(level, tag, file, lineNumber, func, message);
    }

    /**
     * File, line and function are taken from the stack. On Android the first frames are the
     * stack-walk calls, this method and the e/w/i/d wrapper, so index 4 is the code that called
     * the wrapper. A shorter stack keeps the Unknown placeholders and line -1.
     */
    private static void nativeXLog(int level, String seqId, String msg) {
        try {
            seqId = (seqId == null || seqId.isEmpty()) ? "" : seqId;
            msg = (msg == null || msg.isEmpty()) ? "" : msg;
            String fileName = "Unknown.java";
            int lineNumber = -1;
            String funcName = "UnknownFunction";
            StackTraceElement[] stackTraces = Thread.currentThread().getStackTrace();
            if (stackTraces.length >= 5) {
                StackTraceElement caller = stackTraces[4];
                fileName = caller.getFileName();
                // StackTraceElement may report a null file or method name, so the placeholders are
                // restored. The line may be negative for frames without line info.
                fileName = (fileName == null) ? "Unknown.java" : fileName;
                lineNumber = caller.getLineNumber();
                funcName = caller.getMethodName();
                funcName = (funcName == null) ? "UnknownFunction" : funcName;
            }
            nativeXLog(level, seqId, fileName, lineNumber, funcName, msg);
        } catch (Exception e) {
            // 忽略日志输出异常
        }
    }

    private static native void nativeUseXLog(boolean useXLog);

    private static native void nativeSetGameID(int gameId);

    private static native void nativeSetIsDebug(boolean debug);

    private static native void nativeXLog(int level, String seqId, String file, int line, String func, String msg);

    private static native void nativeSetIsCloseLog(boolean isCloseLog);
}
