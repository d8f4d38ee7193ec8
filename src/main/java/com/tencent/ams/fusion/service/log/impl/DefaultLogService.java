/*
 * Passes each LogService level straight to the matching android.util.Log call. Only debug messages
 * of 4000 characters or more are split into numbered parts, so none of the text is cut off.
 */
package com.tencent.ams.fusion.service.log.impl;

import android.util.Log;

import com.tencent.ams.fusion.service.log.LogService;

public class DefaultLogService implements LogService {

    private static final int MAX_LOG_LENGTH = 4000;

    @Override public void v(String tag, String msg) {
        Log.v(tag, msg);
    }

    @Override public void d(String tag, String msg) {
        // A message of exactly 4000 characters takes the split path. msg must be non-null, because
        // length() is called on it.
        if (msg.length() < MAX_LOG_LENGTH) {
            Log.d(tag, msg);
            return;
        }
        // Logcat truncates long lines, so long messages are written in numbered parts
        int chunkCount = msg.length() / MAX_LOG_LENGTH + 1;
        for (int i = 0; i < chunkCount; i++) {
            // The end index is clamped to the message length, so the last part stops at the real
            // end of the text.
            int max = (i + 1) * MAX_LOG_LENGTH;
            Log.d(tag, "part " + i + ", " + msg.substring(i * MAX_LOG_LENGTH, max >= msg.length() ? msg.length() : max));
        }
    }

    @Override public void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    @Override public void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    @Override public void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    @Override public void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
