package com.tencent.tdm.qimei.jsbridge;

import android.webkit.JavascriptInterface;

import com.tencent.qimei.fingerprint.JsBridge;
import com.tencent.qimei.fingerprint.JsResponse;

/**
 * The page's bridge, named for the web view that runs it ("sys", "x5" or "x5_sys"). The wait and
 * the answer are the first-party JsBridge's.
 */
public final class JsInterface {
    public String name;
    public final JsBridge bridge;

    public JsInterface(String name) {
        this.name = name;
        this.bridge = new JsBridge(name);
    }

    @JavascriptInterface
    public void callback(String msg, String data, String result, String ts) {
        bridge.tag = name;
        bridge.callback(msg, data, result, ts);
    }

    /**
     * Waits up to 30 seconds for the page's callback; null when none came or it held no data.
     */
    public JsResponse awaitResult() {
        bridge.awaitResult();
        return bridge.response;
    }
}
