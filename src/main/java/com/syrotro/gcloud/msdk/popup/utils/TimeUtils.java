package com.syrotro.gcloud.msdk.popup.utils;

/**
 * Server-corrected clock: initStart and initEnd bracket a request whose reply carries the
 * server's time; currentTime is the local time moved by the difference found then.
 */
public class TimeUtils {
    private static long requestStart;
    private static volatile long offset = 0;

    public static void initStart() {
        requestStart = System.currentTimeMillis();
    }

    /**
     * serverMs is the server's time in milliseconds when it answered, taken as the middle of the
     * request; 0 or less (no reply) keeps the offset found before.
     */
    public static void initEnd(long serverMs) {
        if (serverMs <= 0) {
            return;
        }
        long end = System.currentTimeMillis();
        offset = serverMs - (requestStart + (end - requestStart) / 2);
    }

    public static long currentTime() {
        return System.currentTimeMillis() + offset;
    }
}
