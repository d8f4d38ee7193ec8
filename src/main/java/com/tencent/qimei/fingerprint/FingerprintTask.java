/*
 * Runnable that builds the fingerprint WebView and loads its page, sending any Throwable to
 * ErrorLogger instead of letting it escape the running thread.
 */
package com.tencent.qimei.fingerprint;

import com.tencent.qimei.log.ErrorLogger;

public final class FingerprintTask implements Runnable {
    public final FingerprintWebView controller;

    public FingerprintTask(FingerprintWebView controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        try {
            FingerprintWebView.initWebView(controller);
        } catch (Throwable e) {
            ErrorLogger.report(e);
        }
    }
}
