/*
 * Receives the result of a WebView evaluateJavascript call and casts it to a String.
 */
package com.tencent.qimei.fingerprint;

import android.webkit.ValueCallback;

public final class EvalCallback implements ValueCallback {
    @Override
    public final void onReceiveValue(Object recv) {
        String value = (String) recv;
    }
}
