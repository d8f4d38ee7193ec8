// Stand-in for GCloud core's GCloudAppLifecycle (outside code): creates observers by class name and hands
// every lifecycle call to each observer's method of the same name and parameters, found by reflection.
package com.tencent.gcloud.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class GCloudAppLifecycle {
    private static final String TAG = "GCloudAppLifecycle";
    public static final GCloudAppLifecycle Instance = new GCloudAppLifecycle();

    private final List<Object> observers = new ArrayList<>();

    public void addObserverByName(String className) {
        for (Object o : observers) {
            if (o.getClass().getName().equals(className)) {
                return;
            }
        }
        try {
            observers.add(Class.forName(className).getDeclaredConstructor().newInstance());
            Log.i(TAG, "observer added: " + className);
        } catch (Throwable e) {
            Log.w(TAG, "observer skipped: " + className + " (" + e + ")");
        }
    }

    public void onCreate(Activity activity, Bundle savedInstanceState) {
        dispatch("onCreate", new Class<?>[]{Activity.class, Bundle.class}, activity, savedInstanceState);
    }

    public void onStart() { dispatch("onStart", new Class<?>[0]); }

    public void onResume() { dispatch("onResume", new Class<?>[0]); }

    public void onPause() { dispatch("onPause", new Class<?>[0]); }

    public void onStop() { dispatch("onStop", new Class<?>[0]); }

    public void onDestroy() { dispatch("onDestroy", new Class<?>[0]); }

    public void onRestart() { dispatch("onRestart", new Class<?>[0]); }

    public void onNewIntent(Intent intent) {
        dispatch("onNewIntent", new Class<?>[]{Intent.class}, intent);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        dispatch("onActivityResult", new Class<?>[]{int.class, int.class, Intent.class}, requestCode, resultCode, data);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        dispatch("onRequestPermissionsResult", new Class<?>[]{int.class, String[].class, int[].class},
                requestCode, permissions, grantResults);
    }

    private void dispatch(String name, Class<?>[] types, Object... args) {
        for (Object observer : new ArrayList<>(observers)) {
            Method method;
            try {
                method = observer.getClass().getMethod(name, types);
            } catch (NoSuchMethodException e) {
                continue;
            }
            try {
                method.invoke(observer, args);
            } catch (Exception e) {
                Log.e(TAG, observer.getClass().getName() + "." + name + " failed", e);
            }
        }
    }
}
