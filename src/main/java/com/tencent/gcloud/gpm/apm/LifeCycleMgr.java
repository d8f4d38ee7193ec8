package com.tencent.gcloud.gpm.apm;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.tencent.gcloud.gpm.apm.app.AppLifeCycleMgr;
import com.tencent.gcloud.gpm.utils.ApplicationProvider;
import com.tencent.gcloud.gpm.utils.GPMLogger;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Counts started and created activities and tells the components when the app goes to the
 * background, comes back, or has no activity left.
 */
public class LifeCycleMgr {
    private static Application.ActivityLifecycleCallbacks sCallbacks;

    public static synchronized void registerLifeCycle(Context context, List<ActivityStatusChangedInterface> components) {
        Application app = ApplicationProvider.get(context);
        if (app == null) {
            GPMLogger.e("Get ApplicationContext error, lifecycle register failed");
            return;
        }
        if (sCallbacks != null) {
            app.unregisterActivityLifecycleCallbacks(sCallbacks);
        }
        sCallbacks = new Callbacks(new ArrayList<>(components), countShownActivities());
        app.registerActivityLifecycleCallbacks(sCallbacks);
        AppLifeCycleMgr.getInstance().registerLifeCycle(app);
    }

    /**
     * Activities of this process whose window is shown: they were started before the callbacks
     * could count them (GPM starts once the game's activity runs). 0 when the table cannot be read.
     */
    private static int countShownActivities() {
        int shown = 0;
        try {
            Class<?> threadClass = Class.forName("android.app.ActivityThread");
            Object thread = threadClass.getMethod("currentActivityThread").invoke(null);
            Field activitiesField = threadClass.getDeclaredField("mActivities");
            activitiesField.setAccessible(true);
            for (Object record : ((Map<?, ?>) activitiesField.get(thread)).values()) {
                Field activityField = record.getClass().getDeclaredField("activity");
                activityField.setAccessible(true);
                Activity activity = (Activity) activityField.get(record);
                if (activity != null && activity.getWindow().getDecorView().isShown()) {
                    shown++;
                }
            }
        } catch (Exception e) {
            GPMLogger.e("count started activities failed: " + e);
        }
        return shown;
    }

    /**
     * Activities of this process that were created and are not yet destroyed. 0 when the table
     * cannot be read.
     */
    private static int countCreatedActivities() {
        try {
            Class<?> threadClass = Class.forName("android.app.ActivityThread");
            Object thread = threadClass.getMethod("currentActivityThread").invoke(null);
            Field activitiesField = threadClass.getDeclaredField("mActivities");
            activitiesField.setAccessible(true);
            return ((Map<?, ?>) activitiesField.get(thread)).size();
        } catch (Exception e) {
            GPMLogger.e("count created activities failed: " + e);
            return 0;
        }
    }

    private static class Callbacks implements Application.ActivityLifecycleCallbacks {
        private final List<ActivityStatusChangedInterface> mComponents;
        private int mStarted;
        private int mCreated = countCreatedActivities();
        private boolean mInBackground = false;

        Callbacks(List<ActivityStatusChangedInterface> components, int started) {
            mComponents = components;
            mStarted = started;
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            mCreated++;
        }

        @Override
        public void onActivityStarted(Activity activity) {
            mStarted++;
            if (mInBackground) {
                mInBackground = false;
                for (ActivityStatusChangedInterface c : mComponents) {
                    c.foreground();
                }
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
            // Activities started before registration and not shown then are not counted, so the
            // count stays at 0.
            mStarted = Math.max(0, mStarted - 1);
            if (mStarted == 0 && !mInBackground) {
                mInBackground = true;
                for (ActivityStatusChangedInterface c : mComponents) {
                    c.backgroud();
                }
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            mCreated = Math.max(0, mCreated - 1);
            if (mCreated == 0 && mStarted == 0) {
                for (ActivityStatusChangedInterface c : mComponents) {
                    c.onDestroy();
                }
            }
        }
    }
}
