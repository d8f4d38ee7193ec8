package com.syrotro.gcloud.msdk.api.webview;

/**
 * WebView相关的Api. Static entry points implemented by the native core; results come back as
 * MSDKWebViewRet.
 */
public class MSDKWebView {
    public static native void openUrl(MSDKWebViewReqInfo reqInfo);
    public static native String getEncodeUrl(String url);
    public static native void callJS(String jsonJsPara);
    public static native void close();
}
