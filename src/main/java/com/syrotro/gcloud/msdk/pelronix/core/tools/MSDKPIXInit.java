package com.syrotro.gcloud.msdk.pelronix.core.tools;

import java.util.ArrayList;
import java.util.List;

/**
 * Tracks whether the script side has loaded its Java extension library. The VM reports it with
 * jsDidLoadExtJavaLib and then executeCallbacks, which runs the high-priority listeners before
 * the others, each group in registration order.
 */
public class MSDKPIXInit {

    public interface LibLoadListener {
        void onLibLoaded();
    }

    private static final List<LibLoadListener> highPriorityListeners = new ArrayList<>();
    private static final List<LibLoadListener> listeners = new ArrayList<>();
    private static volatile boolean loadLibDone = false;

    public static synchronized void registerLibLoadListener(LibLoadListener listener) {
        listeners.add(listener);
    }

    public static synchronized void registerHighPriorityLibLoadListener(LibLoadListener listener) {
        highPriorityListeners.add(listener);
    }

    public static boolean isLoadLibDone() {
        return loadLibDone;
    }

    public static void jsDidLoadExtJavaLib() {
        loadLibDone = true;
    }

    public static void executeCallbacks() {
        List<LibLoadListener> callbacks;
        synchronized (MSDKPIXInit.class) {
            callbacks = new ArrayList<>(highPriorityListeners);
            callbacks.addAll(listeners);
        }
        for (LibLoadListener listener : callbacks) {
            listener.onLibLoaded();
        }
    }
}
