package com.tencent.qimei.fingerprint;

/**
 * What the page's script handed to JsBridge.callback, with the tag of the web view that ran it.
 */
public final class JsResponse {
    public final String msg;
    public final String tag;
    public final String data;
    public final String result;
    public final String ts;

    public JsResponse(String msg, String tag, String data, String result, String ts) {
        this.msg = msg;
        this.tag = tag;
        this.data = data;
        this.result = result;
        this.ts = ts;
    }
}
