package com.tencent.tdm.qimei.jsbridge;

import android.webkit.ValueCallback;

/**
 * evaluateJavascript's result; the page answers through JSInterface.callback instead, so the
 * value is not used.
 */
public final class FingerprintCallback implements ValueCallback<String> {
    @Override
    public void onReceiveValue(String value) {
    }
}
