package com.belmeno.mgpa.vendor.utils;

/**
 * Hands what vivo's GameWatch service pushes to a vivo binder bridge.
 */
public final class CallbackServiceListener implements ServiceListener {
    public final ContentCallback callback;

    public CallbackServiceListener(final VivoBinderBridge bridge) {
        callback = new ContentCallback() {
            @Override
            public void onContent(String content) {
                bridge.onReceive(content);
            }
        };
    }
}
