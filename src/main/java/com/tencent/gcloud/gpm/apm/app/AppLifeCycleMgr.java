/*
 * Tracks when the app moves between foreground and background and reports each switch to the
 * native layer. One lazily created instance builds the activity lifecycle callbacks, which
 * registerLifeCycle attaches to the Application. When an activity stops and no activity is left
 * unpaused, the background flag is set and a paused status is posted. The next activity start
 * while that flag is set posts a resumed status and the current network state, then clears the
 * flag.
 */
package com.tencent.gcloud.gpm.apm.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.ArrayMap;

import com.tencent.gcloud.gpm.apm.NetworkUtil;
import com.tencent.gcloud.gpm.jni.GPMNativeHelper;
import com.tencent.gcloud.gpm.utils.GPMLogger;
import com.tencent.gcloud.gpm.utils.Pair;

import java.lang.reflect.Field;
import java.util.Map;

public class AppLifeCycleMgr {
    /**
     * Starts false, so the first activity start after launch reports nothing; a resumed report
     * needs an earlier stop that set this flag.
     */
    private boolean isBackGround = false;

    static private AppLifeCycleMgr lifecycleHelper;

    private static Application.ActivityLifecycleCallbacks sCallbacks;

    /**
     * Creates the instance on the first call and returns that same instance afterwards; the
     * constructor also replaces the static callbacks object.
     */
    public static AppLifeCycleMgr getInstance() {
        if (lifecycleHelper == null) {
            lifecycleHelper = new AppLifeCycleMgr();
        }
        return lifecycleHelper;
    }

    private AppLifeCycleMgr() {
        sCallbacks = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

                // Only the start that ends a background period reports anything; starts that move
                // between activities in the foreground do nothing.
                if (AppLifeCycleMgr.this.isBackGround) {
                    GPMLogger.d("APP foreground");
                    GPMNativeHelper.postFbStatus(3, "resumed", "APP");

                    Pair<Integer, Boolean> networkState = NetworkUtil.getNetworkState(activity);
                    GPMNativeHelper.postNetworkState(networkState.getLeft(), networkState.getRight());

                    AppLifeCycleMgr.this.isBackGround = false;
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {
                // A null result means no activity record is unpaused, no records exist, or the
                // reflective lookup failed; each of these marks the app as backgrounded.
                if (getTopActivityName() == null) {
                    GPMLogger.d("APP background");
                    AppLifeCycleMgr.this.isBackGround = true;
                    GPMNativeHelper.postFbStatus(4, "paused", "APP");
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        };
    }

    public boolean inBackGround() {
        return this.isBackGround;
    }

    // Returns the class name of the first non-paused activity via reflection, or null if none.
    public static String getTopActivityName() {
        try {
            Class activityThreadClass = Class.forName("android.app.ActivityThread");
            Object activityThread = activityThreadClass.getMethod("currentActivityThread").invoke(null);
            // mActivities is a private field of ActivityThread read through setAccessible; if it
            // is missing or blocked, the exception is printed and the method returns null.
            Field activitiesField = activityThreadClass.getDeclaredField("mActivities");
            activitiesField.setAccessible(true);
            Map activities = (ArrayMap) activitiesField.get(activityThread);

            if (activities.size() < 1) {
                return null;
            }

            // Returns the class name of the first unpaused record in the map's iteration order,
            // which need not be the activity opened most recently.
            for (Object activityRecord : activities.values()) {
                Class activityRecordClass = activityRecord.getClass();
                Field pausedField = activityRecordClass.getDeclaredField("paused");
                pausedField.setAccessible(true);
                boolean isPause = pausedField.getBoolean(activityRecord);
                if (!isPause) {
                    Field activityField = activityRecordClass.getDeclaredField("activity");
                    activityField.setAccessible(true);
                    Activity activity = (Activity) activityField.get(activityRecord);
                    return activity.getClass().getName();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void registerLifeCycle(Context context) {

        Application app = null;
        if (context.getApplicationContext() instanceof Application) {
            GPMLogger.d("Get ApplicationContext");
            app = (Application)context.getApplicationContext();
        }

        if (app == null) {
            GPMLogger.e("Get ApplicationContext error, lifecycle register failed");
            return;
        }

        try {
            // Unregistering first means repeated calls do not add the same callbacks twice; the
            // object used is the one the constructor stored in sCallbacks.
            app.unregisterActivityLifecycleCallbacks(sCallbacks);
            app.registerActivityLifecycleCallbacks(sCallbacks);
        } catch (Exception e) {
            GPMLogger.e("register lifecycle error: " + e.getMessage());
        }
    }
}
