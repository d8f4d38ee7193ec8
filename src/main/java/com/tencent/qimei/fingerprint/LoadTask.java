/*
 * Runnable that loads the owner's page through WebViewHelper.loadPage. Any exception is logged
 * rather than escaping the thread that runs it.
 */
package com.tencent.qimei.fingerprint;

import com.tencent.qimei.logging.ErrorLogger;

public final class LoadTask implements Runnable {

    public final WebViewHelper owner;

    public LoadTask(WebViewHelper owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        try {
            WebViewHelper.loadPage(this.owner);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }
}
