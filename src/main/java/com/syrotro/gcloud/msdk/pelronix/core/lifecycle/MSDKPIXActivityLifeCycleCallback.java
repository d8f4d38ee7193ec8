package com.syrotro.gcloud.msdk.pelronix.core.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.syrotro.gcloud.msdk.pelronix.core.MSDKPlatform;

/**
 * Registered on the Application by MSDKPIXLifeCycleManager.initialize: the events of the game
 * activity that MSDK registered (MSDKPlatform.getActivity) go to MSDKPIXLifeCycleDispatcher;
 * other activities are ignored.
 */
public class MSDKPIXActivityLifeCycleCallback implements Application.ActivityLifecycleCallbacks {

    private static boolean isGameActivity(Activity activity) {
        return activity != null && activity == MSDKPlatform.getActivity();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (isGameActivity(activity)) {
            MSDKPIXLifeCycleDispatcher.getInstance().onActivityCreated(savedInstanceState);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (isGameActivity(activity)) {
            MSDKPIXLifeCycleDispatcher.getInstance().onStart();
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (isGameActivity(activity)) {
            MSDKPIXLifeCycleDispatcher.getInstance().onResume();
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (isGameActivity(activity)) {
            MSDKPIXLifeCycleDispatcher.getInstance().onPause();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (isGameActivity(activity)) {
            MSDKPIXLifeCycleDispatcher.getInstance().onStop();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        if (isGameActivity(activity)) {
            MSDKPIXLifeCycleDispatcher.getInstance().onSaveInstanceState(outState);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (isGameActivity(activity)) {
            MSDKPIXLifeCycleDispatcher.getInstance().onDestroy();
        }
    }
}
