// Stand-in for the ad SDK's Mosaic logger, outside code: writes to logcat.
package com.tencent.ams.mosaic.utils;

import android.util.Log;

public final class MLog {
    private MLog() {
    }

    public static void e(String tag, Throwable tr) {
        Log.e(tag, String.valueOf(tr), tr);
    }
}
