package com.tencent.tdm.qimei.jsbridge;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tencent.qimei.log.ErrorLogger;

/**
 * Starts fingerprint collection for the system loader once its page has finished loading.
 */
public final class SysWebViewClient extends WebViewClient {
    public final FingerprintWebLoader owner;

    public SysWebViewClient(FingerprintWebLoader owner) {
        this.owner = owner;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        try {
            FingerprintWebLoader.evaluateFingerprint(owner, view);
        } catch (Throwable e) {
            ErrorLogger.report(e);
        }
    }
}
