package com.tencent.qimei.logging;

import android.util.Log;

/**
 * Logs an error that was caught and not passed on.
 */
public abstract class ErrorLogger {
    public static void log(Throwable e) {
        Log.e("QIMEI", "caught", e);
    }
}
