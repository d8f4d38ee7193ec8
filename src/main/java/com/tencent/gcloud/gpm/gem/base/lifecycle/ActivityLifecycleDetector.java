package com.tencent.gcloud.gpm.gem.base.lifecycle;

import android.app.Application;
import android.content.Context;

import com.tencent.gcloud.gpm.utils.ApplicationProvider;
import com.tencent.gcloud.gpm.utils.GPMLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the application once installed and registers callbacks with it; callbacks given before
 * install are registered by install.
 */
public class ActivityLifecycleDetector {
    private static Application sApplication;
    private static final List<Application.ActivityLifecycleCallbacks> sPending = new ArrayList<>();

    public static synchronized void install(Context context) {
        if (sApplication != null) {
            return;
        }
        sApplication = ApplicationProvider.get(context);
        if (sApplication == null) {
            GPMLogger.e("[ActivityLifecycleDetector] no application");
            return;
        }
        for (Application.ActivityLifecycleCallbacks callbacks : sPending) {
            sApplication.registerActivityLifecycleCallbacks(callbacks);
        }
        sPending.clear();
    }

    public static synchronized void registerActivityLifecycleCallbacks(Application.ActivityLifecycleCallbacks callbacks) {
        if (callbacks == null) {
            return;
        }
        if (sApplication == null) {
            sPending.add(callbacks);
        } else {
            sApplication.registerActivityLifecycleCallbacks(callbacks);
        }
    }
}
