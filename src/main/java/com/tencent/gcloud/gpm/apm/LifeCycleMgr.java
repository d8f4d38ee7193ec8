package com.tencent.gcloud.gpm.apm;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.tencent.gcloud.gpm.apm.app.AppLifeCycleMgr;
import com.tencent.gcloud.gpm.utils.ApplicationProvider;
import com.tencent.gcloud.gpm.utils.GPMLogger;

import java.util.ArrayList;
import java.util.List;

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
        sCallbacks = new Callbacks(new ArrayList<>(components));
        app.registerActivityLifecycleCallbacks(sCallbacks);
        AppLifeCycleMgr.getInstance().registerLifeCycle(app);
    }

    private static class Callbacks implements Application.ActivityLifecycleCallbacks {
        private final List<ActivityStatusChangedInterface> mComponents;
        private int mStarted = 0;
        private int mCreated = 0;
        private boolean mInBackground = false;

        Callbacks(List<ActivityStatusChangedInterface> components) {
            mComponents = components;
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
            // Activities started before registration are not counted, so the count stays at 0.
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
