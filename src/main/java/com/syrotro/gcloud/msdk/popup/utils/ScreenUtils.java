package com.syrotro.gcloud.msdk.popup.utils;

import android.app.Activity;
import android.os.Build;
import android.view.WindowManager;

/**
 * Full-screen state of the activity a popup covers.
 */
public class ScreenUtils {

    /** Immersive full screen, which a dialog has to copy, exists from Android 4.4. */
    public static boolean isSystemFullScreenSupport(Activity activity) {
        return activity != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static boolean isFullScreen(Activity activity) {
        int flags = activity.getWindow().getAttributes().flags;
        return (flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }
}
