// Stand-in for the X5 SDK's set-up (com.tencent.smtt.sdk, outside code): there is no X5 core here, so web views always use the system one.
package com.tencent.smtt.sdk;

import android.content.Context;

import java.util.Map;

public class QbSdk {
    public interface PreInitCallback {
        void onCoreInitFinished();

        void onViewInitFinished(boolean isX5Core);
    }

    /** The core's settings; with no core they change nothing. */
    public static void initTbsSettings(Map<String, Object> settings) {
    }

    /** The system web view is the only one here. */
    public static void forceSysWebView() {
    }

    /** Reports the set-up done, without an X5 core. */
    public static void initX5Environment(Context context, PreInitCallback callback) {
        callback.onCoreInitFinished();
        callback.onViewInitFinished(false);
    }
}
