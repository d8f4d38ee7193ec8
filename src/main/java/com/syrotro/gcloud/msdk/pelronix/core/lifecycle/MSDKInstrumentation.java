package com.syrotro.gcloud.msdk.pelronix.core.lifecycle;

import android.app.Activity;
import android.app.Instrumentation;
import android.os.Bundle;

/**
 * Stands in for the activity's Instrumentation below API 14, where no ActivityLifecycleCallbacks
 * exist: the game activity's events go to MSDKPIXLifeCycleDispatcher.
 */
public class MSDKInstrumentation extends Instrumentation {
    private final Activity gameActivity;

    public MSDKInstrumentation(Activity activity) {
        this.gameActivity = activity;
    }

    @Override
    public void callActivityOnStart(Activity activity) {
        super.callActivityOnStart(activity);
        if (activity == gameActivity) {
            MSDKPIXLifeCycleDispatcher.getInstance().onStart();
        }
    }

    @Override
    public void callActivityOnResume(Activity activity) {
        super.callActivityOnResume(activity);
        if (activity == gameActivity) {
            MSDKPIXLifeCycleDispatcher.getInstance().onResume();
        }
    }

    @Override
    public void callActivityOnPause(Activity activity) {
        super.callActivityOnPause(activity);
        if (activity == gameActivity) {
            MSDKPIXLifeCycleDispatcher.getInstance().onPause();
        }
    }

    @Override
    public void callActivityOnStop(Activity activity) {
        super.callActivityOnStop(activity);
        if (activity == gameActivity) {
            MSDKPIXLifeCycleDispatcher.getInstance().onStop();
        }
    }

    @Override
    public void callActivityOnSaveInstanceState(Activity activity, Bundle outState) {
        super.callActivityOnSaveInstanceState(activity, outState);
        if (activity == gameActivity) {
            MSDKPIXLifeCycleDispatcher.getInstance().onSaveInstanceState(outState);
        }
    }

    @Override
    public void callActivityOnDestroy(Activity activity) {
        super.callActivityOnDestroy(activity);
        if (activity == gameActivity) {
            MSDKPIXLifeCycleDispatcher.getInstance().onDestroy();
        }
    }

}
