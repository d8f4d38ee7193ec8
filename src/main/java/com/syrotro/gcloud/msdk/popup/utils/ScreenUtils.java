package com.syrotro.gcloud.msdk.popup.utils;

import android.app.Activity;
import android.os.Build;
import android.view.WindowManager;

/**
 * Full-screen state of the activity a popup covers.
 */
public class ScreenUtils {

    /**
     * Whether the window's full-screen flag takes effect: the system ignores it while the activity
     * shares the screen in multi-window mode.
     */
    public static boolean isSystemFullScreenSupport(Activity activity) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.N || !activity.isInMultiWindowMode();
    }

    public static boolean isFullScreen(Activity activity) {
        int flags = activity.getWindow().getAttributes().flags;
        return (flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }
}
