// Stand-in for the ad SDK's dynamic (dsdk) engine, outside code: threads, and what the engine knows of the host app
// (its context, set when an engine is created, and the global parameters it hands its scripts).
package com.tencent.ams.dsdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public final class DynamicUtils {
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
    private static volatile Context sContext;

    private DynamicUtils() {
    }

    /** Called by the engine when it is created with the host's context. */
    public static void setContext(Context context) {
        sContext = context == null ? null : context.getApplicationContext();
    }

    public static Context getContext() {
        return sContext;
    }

    /** Runs at once on the main thread, else posts there. */
    public static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            MAIN_HANDLER.post(runnable);
        }
    }

    public static void runOnUiThread(Runnable runnable, long delay) {
        if (runnable != null) {
            MAIN_HANDLER.postDelayed(runnable, delay);
        }
    }

    public static void runOnAsyncThread(Runnable runnable) {
        if (runnable != null) {
            WorkThreadManager.getInstance().getCachedThreadPool().execute(runnable);
        }
    }

    /** The host app the engine serves, by its package name. */
    public static String getApp() {
        return getPackageName();
    }

    public static String getAppName() {
        Context context = sContext;
        return context == null ? null : String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }

    public static String getPackageName() {
        Context context = sContext;
        return context == null ? null : context.getPackageName();
    }

    public static String getAppVersion() {
        Context context = sContext;
        if (context == null) {
            return null;
        }
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** The parameters every script gets: the device and the host app. */
    public static Map<String, String> getCompleteGlobalParams() {
        Map<String, String> params = new HashMap<>();
        params.put("deviceModel", Build.MODEL);
        params.put("osVersion", Build.VERSION.RELEASE);
        params.put("appName", getAppName());
        params.put("appVersion", getAppVersion());
        return params;
    }
}
