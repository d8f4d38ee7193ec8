package com.syrotro.gcloud.msdk.popup.utils;

import android.view.Window;
import android.view.WindowManager;

/**
 * A dialog window shown while not focusable does not take the system bars out of the game's
 * immersive mode; focus is given back once it is up.
 */
public class MSDKWindowUtils {

    public static void focusNotAle(Window window) {
        if (window != null) {
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    public static void clearFocusNotAle(Window window) {
        if (window != null) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }
}
