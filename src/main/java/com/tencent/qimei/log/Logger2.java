package com.tencent.qimei.log;

import android.util.Log;

public abstract class Logger2 {
    public static void log(String message) {
        Log.d("QIMEI", message);
    }
}
