/*
 * Tracks a foldable device's posture as one of the STATUS_ constants and passes each change to one
 * registered listener through a process-wide singleton. Activity lifecycle calls drive it. On
 * Xiaomi devices, and where HuaweiFoldDetector.isFoldDevice() holds, onActivityStart and
 * onActivityConfigurationChange read the posture from those detectors. Elsewhere, onActivityStart
 * registers a Jetpack WindowManager layout listener, and onActivityStop removes it. Every path
 * goes through notifyFoldChange, which stores the status and calls the listener only when the
 * status has changed.
 */
package com.belmeno.mgpa.foldscreen;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;

import androidx.core.util.Consumer;
import androidx.window.java.layout.WindowInfoTrackerCallbackAdapter;
import androidx.window.layout.DisplayFeature;
import androidx.window.layout.FoldingFeature;
import androidx.window.layout.WindowInfoTracker;
import androidx.window.layout.WindowLayoutInfo;

import com.belmeno.mgpa.foldscreen.impl.FoldDeviceDetector;
import com.belmeno.mgpa.foldscreen.impl.HuaweiFoldDetector;
import com.belmeno.mgpa.foldscreen.impl.XiaomiFoldDetector;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

public class FoldScreenHelper {
    private static final String TAG = "MGPA-FoldScreenHelper";
    public static final int UNKNOWN = -1;
    public static final FoldScreenHelper INSTANCE = new FoldScreenHelper();
    public static final int STATUS_FLAT = 0;
    public static final int STATUS_HALF_FOLD = 1;
    public static final int STATUS_FOLD = 2;
    /**
     * The field is static and holds one listener, so registerFoldChangeListener replaces any
     * earlier listener rather than adding another.
     */
    private static OnFoldChangeNotifier mListener;
    /**
     * The field starts at UNKNOWN, so the first known posture always differs and is delivered; a
     * detector result of -1 matches it and stays silent.
     */
    private int mFoldStatus = UNKNOWN;
    private Context mAppContext = null;
    private final LayoutStateCallback layoutStateChangeCallback = new LayoutStateCallback();
    private final Map<Activity, WindowInfoTrackerCallbackAdapter> windowInfoTrackers = new HashMap<>();

    private FoldScreenHelper() {

    }

    public static FoldScreenHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Repeats of the same posture, such as FLAT after FLAT, change nothing and skip the listener;
     * the stored value is updated even when no listener is registered.
     */
    private void notifyFoldChange(int status) {
        if (status == mFoldStatus) {
            return;
        }
        mFoldStatus = status;
        if (mListener != null) {
            mListener.onFoldChange(mFoldStatus);
        }
    }

    public Context getAppContext() {
        return mAppContext;
    }

    public int getFoldStatus() {
        return mFoldStatus;
    }

    /**
     * It keeps the application context rather than the argument, so the singleton holds no
     * activity; a null argument leaves any earlier context in place.
     */
    public void init(Context appCtx) {
        if (appCtx != null) {
            mAppContext = appCtx.getApplicationContext();
        }
    }

    public boolean isFoldDevice() {
        return FoldDeviceDetector.isFoldDevice();
    }

    public void onActivityConfigurationChange(Activity activity, Configuration newConfig) {
        int status = -1;
        // Only the Xiaomi and Huawei detectors are polled here; on other devices the WindowManager
        // listener added in onActivityStart delivers changes, so this method returns early.
        if (XiaomiFoldDetector.isXiaomiDevice()) {
            status = XiaomiFoldDetector.getPostureState(activity);
        } else if (HuaweiFoldDetector.isFoldDevice()) {
            status = HuaweiFoldDetector.getPostureState(activity);
        } else {
            return;
        }

        notifyFoldChange(status);
    }

    public void onActivityStart(Activity activity) {
        try {
            // The vendor paths read the posture once and return without registering, so
            // onActivityStop finds no adapter for these activities.
            if (XiaomiFoldDetector.isXiaomiDevice()) {
                notifyFoldChange(XiaomiFoldDetector.getPostureState(activity));
                return;
            }

            if (HuaweiFoldDetector.isFoldDevice()) {
                notifyFoldChange(HuaweiFoldDetector.getPostureState(activity));
                return;
            }
            // Each started activity gets its own adapter, kept for removal in its onActivityStop.
            WindowInfoTrackerCallbackAdapter windowInfoTracker = new WindowInfoTrackerCallbackAdapter(WindowInfoTracker.Companion.getOrCreate(activity));
            windowInfoTrackers.put(activity, windowInfoTracker);
            // Callbacks are delivered through mExecutor, so status updates and listener calls
            // happen on the main thread.
            windowInfoTracker.addWindowLayoutInfoListener(activity, mExecutor, layoutStateChangeCallback);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public void onActivityStop(Activity activity) {
        // Removing the entry also drops the map's reference to the activity; for activities on the
        // vendor paths there is no entry, and the call does nothing.
        WindowInfoTrackerCallbackAdapter windowInfoTracker = windowInfoTrackers.remove(activity);
        if (windowInfoTracker != null) {
            windowInfoTracker.removeWindowLayoutInfoListener(layoutStateChangeCallback);
        }
    }

    private final MainThreadExecutor mExecutor = new MainThreadExecutor();

    /**
     * A layout with no display features counts as STATUS_FOLD. Only the first feature is examined:
     * if it is a FoldingFeature in the FLAT or HALF_OPENED state, matched by toString text, the
     * status becomes STATUS_FLAT or STATUS_HALF_FOLD. Anything else keeps the current status, so
     * notifyFoldChange does nothing.
     */
    public class LayoutStateCallback implements Consumer<WindowLayoutInfo> {
        @Override
        public void accept(WindowLayoutInfo newLayoutInfo) {
            try {
                List<DisplayFeature> displayFeatures = newLayoutInfo.getDisplayFeatures();
                int newStatus = mFoldStatus;
                if (displayFeatures.isEmpty()) {
                    newStatus = STATUS_FOLD;
                } else {
                    DisplayFeature feature = displayFeatures.get(0);
                    if (feature instanceof FoldingFeature) {
                        FoldingFeature foldFeature = (FoldingFeature) feature;
                        String state = foldFeature.getState().toString();
                        if (FoldingFeature.State.FLAT.toString().equals(state)) {
                            newStatus = STATUS_FLAT;
                        } else if (FoldingFeature.State.HALF_OPENED.toString().equals(state)) {
                            newStatus = STATUS_HALF_FOLD;
                        }
                    }
                }

                notifyFoldChange(newStatus);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each command is posted to the main looper's queue, so it runs later on the main thread and
     * never inline on the caller's thread.
     */
    public static class MainThreadExecutor implements Executor {
        public Handler handler = new Handler(Looper.getMainLooper());

        public MainThreadExecutor() {
        }

        @Override
        public void execute(Runnable command) {
            handler.post(command);
        }
    }

    /**
     * Passing null stops notifications, while status tracking goes on.
     */
    public void registerFoldChangeListener(OnFoldChangeNotifier listener) {
        mListener = listener;
    }
}
