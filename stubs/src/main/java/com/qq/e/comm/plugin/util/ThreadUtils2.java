// Stand-in for the ad SDK (outside code): posts work to the main thread.
package com.qq.e.comm.plugin.util;

import android.os.Handler;
import android.os.Looper;

public final class ThreadUtils2 {
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private ThreadUtils2() {
    }

    public static void postDelayed(Runnable runnable, long delayMs) {
        MAIN_HANDLER.postDelayed(runnable, delayMs);
    }
}
