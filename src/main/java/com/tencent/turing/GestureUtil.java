package com.tencent.turing;

import com.tencent.turingsmi.sdk.GestureType;

/**
 * The Shark command a gesture's report is sent under, and the id its reply comes back under: as
 * for the session (152, 10152) and the device (1, 10001), the reply id is the command plus 10000.
 */
public final class GestureUtil {
    public static int getGestureMode(GestureType type) {
        return type == GestureType.GESTURETYPE_MULTI ? 7002 : 7001;
    }

    public static int getGestureSubMode(GestureType type) {
        return getGestureMode(type) + 10000;
    }
}
