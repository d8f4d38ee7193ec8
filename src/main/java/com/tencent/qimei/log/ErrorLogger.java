package com.tencent.qimei.log;

import android.util.Log;

/**
 * Reports an error that was caught and not passed on.
 */
public abstract class ErrorLogger {
    public static void report(Throwable e) {
        Log.e("QIMEI", "caught", e);
    }
}
