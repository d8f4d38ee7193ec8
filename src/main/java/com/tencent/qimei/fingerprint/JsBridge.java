package com.tencent.qimei.fingerprint;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.tencent.qimei.logging.ErrorLogger;
import com.tencent.qimei.sync.LockHolder;

public final class JsBridge {

    public final LockHolder lock;
    public String tag;
    public JsResponse response;
    public Object result;

    public JsBridge(String tag) {
        Object monitor = new Object();
        this.tag = tag;
        this.response = null;
        this.lock = new LockHolder(monitor);
    }

    // waits up to 30 seconds for callback() to be invoked
    public final void awaitResult() {
        try {
            synchronized (this.lock.monitor) {
                // Returns after 30 seconds even without a callback, leaving response null. A
                // notify that comes before the wait starts is lost, so the full 30 seconds run.
                this.lock.monitor.wait(30000L);
            }
        } catch (InterruptedException e) {
            ErrorLogger.log(e);
        }
    }

    @JavascriptInterface
    public void callback(String msg, String data, String resultValue, String ts) {
        // A callback with empty data or result still wakes the waiter but leaves response unset.
        if (!TextUtils.isEmpty(data) && !TextUtils.isEmpty(resultValue)) {
            this.response = new JsResponse(msg, this.tag, data, resultValue, ts);
        }
        synchronized (this.lock.monitor) {
            this.lock.monitor.notifyAll();
        }
    }
}
