package com.tencent.turing;

import android.util.Log;

/**
 * Where LogUtil writes: the Android log.
 */
public class LogPrinter {
    public void print(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
