package com.tencent.turing;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Activity lifecycle callbacks that report each event by name to onActivityEvent.
 */
public abstract class ActivityCallbacks implements Application.ActivityLifecycleCallbacks {
    public abstract void onActivityEvent(Activity activity, String event);

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        onActivityEvent(activity, "onActivityCreated");
    }

    @Override
    public void onActivityStarted(Activity activity) {
        onActivityEvent(activity, "onActivityStarted");
    }

    @Override
    public void onActivityResumed(Activity activity) {
        onActivityEvent(activity, "onActivityResumed");
    }

    @Override
    public void onActivityPaused(Activity activity) {
        onActivityEvent(activity, "onActivityPaused");
    }

    @Override
    public void onActivityStopped(Activity activity) {
        onActivityEvent(activity, "onActivityStopped");
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        onActivityEvent(activity, "onActivitySaveInstanceState");
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        onActivityEvent(activity, "onActivityDestroyed");
    }
}
