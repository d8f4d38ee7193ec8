package com.syrotro.gcloud.msdk.pelronix.webview;

import android.app.Activity;
import android.os.Build;

public class WebViewCommonUtil {
    /**
     * Whether the window's full-screen flag takes effect: the system ignores it while the
     * activity shares the screen in multi-window mode.
     */
    public static boolean isSystemFullScreenSupport(Activity activity) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.N || !activity.isInMultiWindowMode();
    }
}
