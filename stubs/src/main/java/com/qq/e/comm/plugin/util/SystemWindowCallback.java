// Stand-in for the ad SDK (outside code): what the system-window checker tells its caller.
package com.qq.e.comm.plugin.util;

public final class SystemWindowCallback {
    private SystemWindowCallback() {
    }

    public interface Listener {
        void onShow();

        void onDismiss();

        void onTimeout();

        void onCancel();
    }
}
