package com.tencent.qimei.log;

import android.util.Log;

public abstract class Logger {
    public static void log(String message) {
        Log.d("QIMEI", message);
    }
}
