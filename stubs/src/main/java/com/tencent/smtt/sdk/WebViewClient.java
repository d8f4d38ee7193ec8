// Stand-in for the X5 web view's client (com.tencent.smtt.sdk, outside code): the callbacks its web view makes.
package com.tencent.smtt.sdk;

public class WebViewClient {
    public void onPageFinished(WebView view, String url) {
    }
}
