package com.tencent.ams.fusion.widget.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sizes and background work for the fusion widgets.
 */
public final class Utils {

    private static final ExecutorService ASYNC_EXECUTOR = Executors.newCachedThreadPool();

    private Utils() {
    }

    /**
     * Uses the system display metrics, so it also works in static initialisers without a context.
     */
    public static float dp2px(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics());
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static void runOnAsyncThread(Runnable runnable) {
        if (runnable != null) {
            ASYNC_EXECUTOR.execute(runnable);
        }
    }
}
