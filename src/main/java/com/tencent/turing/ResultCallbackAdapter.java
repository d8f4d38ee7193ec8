/*
 * Forwards a request's result to a caller-supplied callback and does nothing when no callback was
 * given; the shark argument is not kept.
 */
package com.tencent.turing;

public class ResultCallbackAdapter implements Request.Listener {
    public final Callback callback;

    public ResultCallbackAdapter(TuringShark shark, Callback callback) {
        this.callback = callback;
    }

    @Override
    public void onResult(ResultHolder resultHolder) {
        Callback callback = this.callback;
        if (callback != null) {
            callback.onResult(resultHolder);
        }
    }
}
