package com.syrotro.gcloud.msdk.popup.utils;

import android.util.Log;

/**
 * Log of the popup module, under the tag MSDKPopup unless a caller names its own.
 */
public class MSDKPopupLog {
    private static final String TAG = "MSDKPopup";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
