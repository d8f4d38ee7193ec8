// Stand-in for Bugly's CrashReport (outside code, crash-report service not rebuilt): the user strategy and its crash-handling hook.
package com.tencent.bugly.crashreport;

import java.util.Map;

public class CrashReport {
    public static class UserStrategy {
        private CrashHandleCallback crashHandleCallback;

        public void setCrashHandleCallback(CrashHandleCallback callback) {
            crashHandleCallback = callback;
        }

        /** What the crash reporter calls when a crash is handled. */
        public CrashHandleCallback getCrashHandleCallback() {
            return crashHandleCallback;
        }
    }

    /** A crash report gets no extra data unless a subclass supplies it. */
    public static class CrashHandleCallback {
        public Map<String, String> onCrashHandleStart(int crashType, String errorType, String errorMessage, String errorStack) {
            return null;
        }

        public byte[] onCrashHandleStart2GetExtraDatas(int crashType, String errorType, String errorMessage, String errorStack) {
            return null;
        }
    }
}
