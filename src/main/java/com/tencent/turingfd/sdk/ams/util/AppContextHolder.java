package com.tencent.turingfd.sdk.ams.util;

import android.content.Context;

/**
 * The application context the utilities read; the host sets it, under this class's lock.
 */
public final class AppContextHolder {
    public static Context context;
}
