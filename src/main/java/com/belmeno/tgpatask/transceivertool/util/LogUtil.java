/*
 * Routes log messages to Android logcat and, optionally, to a file opened for appending, filtered
 * by a static level. Each of v, d, i, w and e prints when logLevel is at or above that method's
 * constant or when file output is on. File output is switched on only by checkDebugLogFile and
 * then records every level regardless of logLevel. Logcat lines are prefixed with the calling file
 * and method taken from the stack. All state is static and shared by the whole process.
 */
package com.belmeno.tgpatask.transceivertool.util;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

public class LogUtil {
    /**
     * Higher numbers enable more output, because each method checks logLevel >= its own constant:
     * setLevel(4) turns on v, d and i but leaves w and e off, 7 turns on all five, and 1 turns on
     * none.
     */
    private static final int NOLOG = 1;
    private static final int VERBOSE = 2;
    private static final int DEBUG = 3;
    private static final int INFO = 4;
    private static final int WARN = 5;
    private static final int ERROR = 6;
    private static final int ALLLOG = 7;

    /**
     * Starts at NOLOG, so nothing reaches logcat until setLevel or checkDebugLogFile changes the
     * state.
     */
    private static int logLevel = NOLOG;

    private static boolean writeToFile = false;

    private static FileOutputStream logOutputStream = null;

    /**
     * Enables file logging only when fileName names a file that already exists and is readable; a
     * missing file is never created. A file over 10485760 bytes (10 MiB) is deleted and recreated
     * empty before being opened for appending. The result is the current flag, so a missing file
     * still returns true if an earlier call enabled it.
     */
    public static boolean checkDebugLogFile(String fileName) {
        if (fileName == null) {
            return false;
        }

        File logFile = new File(fileName);
        if (logFile.exists()) {
            if (logFile.canRead()) {
                writeToFile = true;
                try {
                    if (logFile.length() > 10 * 1024 * 1024) {
                        logFile.delete();
                        logFile.createNewFile();
                    }
                    logOutputStream = new FileOutputStream(logFile, true);
                } catch (Exception e) {
                    e.printStackTrace();
                    // The stream constructor threw, so logOutputStream was not reassigned by this
                    // call.
                    writeToFile = false;
                }
            }
        }

        return writeToFile;
    }

    /**
     * Does nothing until checkDebugLogFile has opened a stream. Flushing after each write hands
     * every line to the file at once; write errors are printed and dropped.
     */
    private static void writeLogToFile(String log) {
        try {
            if (logOutputStream != null) {
                logOutputStream.write(log.getBytes());
                logOutputStream.flush();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void setLevel(int level) {
        logLevel = level;
    }

    public static void v(String tag, String message) {
        if (logLevel >= VERBOSE || writeToFile) {
            if (message == null) {
                message = "";
            }
            // File lines hold the time, tag, level name and message joined by " : ", one line per
            // call.
            if (writeToFile) {
                writeLogToFile(DateUtil.getCurrentTime(DateUtil.DatePattern.PATTERN2.getFormat()) + " " + tag + " : " + "VERBOSE" + " : " + message + "\n");
            }
            // Index 0 is this method and index 1 its caller, so the prefix names the code that
            // called v, with ".java" stripped from the file name.
            StackTraceElement[] traces = new Throwable().getStackTrace();
            if (traces.length > 1) {
                Log.v(tag, String.format("[%s.%s] %s", traces[1].getFileName().replace(".java", ""), traces[1].getMethodName(), message));
            } else {
                Log.v(tag, message);
            }
        }
    }

    public static void d(String tag, String message) {
        if (logLevel >= DEBUG || writeToFile) {
            if (message == null) {
                message = "";
            }
            if (writeToFile) {
                writeLogToFile(DateUtil.getCurrentTime(DateUtil.DatePattern.PATTERN2.getFormat()) + " " + tag + " : " + "DEBUG" + " : " + message + "\n");
            }
            StackTraceElement[] traces = new Throwable().getStackTrace();
            if (traces.length > 1) {
                Log.d(tag, String.format("[%s.%s] %s", traces[1].getFileName().replace(".java", ""), traces[1].getMethodName(), message));
            } else {
                Log.d(tag, message);
            }
        }
    }

    /**
     * The level check comes before String.format, so disabled calls skip formatting;
     * Locale.ENGLISH keeps number formatting the same on every device. Because it goes through d,
     * the logcat prefix reads [LogUtil.debug] rather than the real caller.
     */
    public static void debug(String fmt, Object... args) {
        if (logLevel >= DEBUG || writeToFile) {
            String tag = "TGPATask";
            d(tag, String.format(Locale.ENGLISH, fmt, args));
        }
    }

    public static void i(String tag, String message) {
        if (logLevel >= INFO || writeToFile) {
            if (message == null) {
                message = "";
            }
            if (writeToFile) {
                writeLogToFile(DateUtil.getCurrentTime(DateUtil.DatePattern.PATTERN2.getFormat()) + " " + tag + " : " + "INFO" + " : " + message + "\n");
            }
            StackTraceElement[] traces = new Throwable().getStackTrace();
            if (traces.length > 1) {
                Log.i(tag, String.format("[%s.%s] %s", traces[1].getFileName().replace(".java", ""), traces[1].getMethodName(), message));
            } else {
                Log.i(tag, message);
            }
        }
    }

    public static void w(String tag, String message) {
        if (logLevel >= WARN || writeToFile) {
            if (message == null) {
                message = "";
            }
            if (writeToFile) {
                writeLogToFile(DateUtil.getCurrentTime(DateUtil.DatePattern.PATTERN2.getFormat()) + " " + tag + " : " + "WARN" + " : " + message + "\n");
            }
            StackTraceElement[] traces = new Throwable().getStackTrace();
            if (traces.length > 1) {
                Log.w(tag, String.format("[%s.%s] %s", traces[1].getFileName().replace(".java", ""), traces[1].getMethodName(), message));
            } else {
                Log.w(tag, message);
            }
        }
    }

    public static void e(String tag, String message) {
        // ERROR is the highest single level, so e prints only at logLevel 6 or 7 unless file
        // output is on.
        if (logLevel >= ERROR || writeToFile) {
            if (message == null) {
                message = "";
            }
            if (writeToFile) {
                writeLogToFile(DateUtil.getCurrentTime(DateUtil.DatePattern.PATTERN2.getFormat()) + " " + tag + " : " + "ERROR" + " : " + message + "\n");
            }

            StackTraceElement[] traces = new Throwable().getStackTrace();
            if (traces.length > 1) {
                Log.e(tag, String.format("[%s.%s] %s", traces[1].getFileName().replace(".java", ""), traces[1].getMethodName(), message));
            } else {
                Log.e(tag, message);
            }
        }
    }

    /**
     * Turns off both outputs; logging resumes only after a later setLevel or a successful
     * checkDebugLogFile.
     */
    public static void closeAllLogMode() {
        logLevel = NOLOG;
        writeToFile = false;
    }
}
