/*
 * WebViewClient that runs the fingerprint script in the controller's WebView once a page finishes
 * loading. Any Throwable is reported to ErrorLogger so it does not propagate into the WebView
 * callback.
 */
package com.tencent.qimei.fingerprint;

import com.tencent.qimei.log.ErrorLogger;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public final class PageLoadClient extends WebViewClient {
    public final FingerprintWebView controller;

    public PageLoadClient(FingerprintWebView controller) {
        this.controller = controller;
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        try {
            FingerprintWebView.runFingerprintScript(controller);
        } catch (Throwable e) {
            ErrorLogger.report(e);
        }
    }
}
