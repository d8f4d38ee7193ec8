/*
 * X5 WebViewClient that runs the fingerprint script in its loader's view each time a page finishes
 * loading. Any Throwable is reported to ErrorLogger, so it does not escape the callback.
 */
package com.tencent.tdm.qimei.jsbridge;

import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.tencent.qimei.log.ErrorLogger;

public final class FingerprintWebViewClient extends WebViewClient {
    public final X5WebLoader owner;

    public FingerprintWebViewClient(X5WebLoader x5WebLoader) {
        this.owner = x5WebLoader;
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        try {
            X5WebLoader.evaluateFingerprint(owner);
        } catch (Throwable e) {
            ErrorLogger.report(e);
        }
    }
}
