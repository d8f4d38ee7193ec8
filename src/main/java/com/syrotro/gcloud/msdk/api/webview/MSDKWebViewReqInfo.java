package com.syrotro.gcloud.msdk.api.webview;

/**
 * Request of MSDKWebView.openUrl.
 */
public class MSDKWebViewReqInfo {
    public String url;
    public int screenType;
    public boolean isBrowser;
    public boolean isFullScreen;
    public boolean isUseURLEncode;
    public String extraJson;
}
