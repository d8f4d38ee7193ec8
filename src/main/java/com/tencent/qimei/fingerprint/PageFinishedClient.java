/*
 * WebViewClient that waits for a page to finish loading and then injects the fingerprint script
 * into that same view through WebViewHelper.injectFingerprint. Exceptions from the injection are
 * logged, so they never propagate back into the WebView callback.
 */
package com.tencent.qimei.fingerprint;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tencent.qimei.logging.ErrorLogger;

public final class PageFinishedClient extends WebViewClient {

    public final WebViewHelper ops;

    public PageFinishedClient(WebViewHelper ops) {
        super();
        this.ops = ops;
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        // The base handler runs first, so default WebViewClient processing completes before
        // injection.
        super.onPageFinished(view, url);
        try {
            WebViewHelper.injectFingerprint(this.ops, view);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }
}
