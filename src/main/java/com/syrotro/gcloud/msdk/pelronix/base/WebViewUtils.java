/*
 * Process-wide static state: a volatile running flag and a replaceable web view callback.
 */
package com.syrotro.gcloud.msdk.pelronix.base;

public class WebViewUtils {
    public volatile static boolean isRunning = false;
    public static WebViewCallback callback;

    public static void setCallback(WebViewCallback webViewCallback) {
        callback = webViewCallback;
    }
}
