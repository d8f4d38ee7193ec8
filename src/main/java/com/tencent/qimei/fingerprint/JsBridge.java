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
    // Set, under the monitor, once the wait is answered, so an answer that comes first is kept.
    public boolean done;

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
                // Returns after 30 seconds even without a callback, leaving response null.
                if (!this.done) {
                    this.lock.monitor.wait(30000L);
                }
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
            this.done = true;
            this.lock.monitor.notifyAll();
        }
    }
}
