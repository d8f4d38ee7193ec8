package com.belmeno.mgpa.gradish;

/** Hands the helpers' debug lines to the listener the caller set, if any. */
public class LogBridge {
    private static volatile DebugListener listener;

    public static void setListener(DebugListener debugListener) {
        listener = debugListener;
    }

    public static void debug(String msg) {
        DebugListener l = listener;
        if (l != null) {
            l.debug(msg);
        }
    }
}
