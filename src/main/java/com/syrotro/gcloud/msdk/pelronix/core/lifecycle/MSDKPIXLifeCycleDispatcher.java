package com.syrotro.gcloud.msdk.pelronix.core.lifecycle;

import android.content.Intent;
import android.os.Bundle;

import com.syrotro.gcloud.msdk.core.interfaces.ILifeCycle;
import com.syrotro.gcloud.msdk.pelronix.core.tools.JSMessageDefine.LifeCycleMethod;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands each lifecycle event of the game activity to every registered ILifeCycle, in
 * registration order, and to the script side: the event's parameters are cached for
 * MSDKPIXLifeCycleManager.getParameterObject and an "android-lifecycle" message is sent once the
 * script library has loaded.
 */
public class MSDKPIXLifeCycleDispatcher {
    private static final MSDKPIXLifeCycleDispatcher instance = new MSDKPIXLifeCycleDispatcher();

    private final List<ILifeCycle> lifeCycles = new CopyOnWriteArrayList<>();

    public static MSDKPIXLifeCycleDispatcher getInstance() {
        return instance;
    }

    /**
     * An observer already registered is not added again.
     */
    public void registerLifeCycle(ILifeCycle lifeCycle) {
        if (lifeCycle != null && !lifeCycles.contains(lifeCycle)) {
            lifeCycles.add(lifeCycle);
        }
    }

    private void toScript(LifeCycleMethod method, HashMap<String, Object> args) {
        MSDKPIXLifeCycleManager.cacheMethod(method, args);
        MSDKPIXLifeCycleManager.notifyLifeCycleEvent(method);
    }

    private static HashMap<String, Object> args(Object... keyValues) {
        HashMap<String, Object> args = new HashMap<>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            args.put((String) keyValues[i], keyValues[i + 1]);
        }
        return args;
    }

    /**
     * The observers get the intent's extras as their saved state.
     */
    public void onCreate(Intent intent) {
        Bundle extras = intent == null ? null : intent.getExtras();
        for (ILifeCycle lifeCycle : lifeCycles) {
            lifeCycle.onCreate(extras);
        }
        toScript(LifeCycleMethod.onCreate, args("intent", intent));
    }

    public void onNewIntent(Intent intent) {
        for (ILifeCycle lifeCycle : lifeCycles) {
            lifeCycle.onNewIntent(intent);
        }
        toScript(LifeCycleMethod.onNewIntent, args("intent", intent));
    }

    public void onReceiveIntent(Intent intent) {
        MSDKLog.d("", "receive intent : " + intent);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (ILifeCycle lifeCycle : lifeCycles) {
            lifeCycle.onActivityResult(requestCode, resultCode, data);
        }
        toScript(LifeCycleMethod.onActivityResult, args("requestCode", requestCode, "resultCode", resultCode, "intent", data));
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (ILifeCycle lifeCycle : lifeCycles) {
            lifeCycle.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        ArrayList<String> permissionList = new ArrayList<>();
        if (permissions != null) {
            for (String permission : permissions) {
                permissionList.add(permission);
            }
        }
        ArrayList<Integer> resultList = new ArrayList<>();
        if (grantResults != null) {
            for (int result : grantResults) {
                resultList.add(result);
            }
        }
        toScript(LifeCycleMethod.onRequestPermissionsResult,
                args("requestCode", requestCode, "permissions", permissionList, "grantResults", resultList));
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        toScript(LifeCycleMethod.onActivityCreated, args("bundle", savedInstanceState));
    }

    public void onStart() {
        for (ILifeCycle lifeCycle : lifeCycles) {
            lifeCycle.onStart();
        }
        toScript(LifeCycleMethod.onActivityStarted, args());
    }

    public void onResume() {
        for (ILifeCycle lifeCycle : lifeCycles) {
            lifeCycle.onResume();
        }
        toScript(LifeCycleMethod.onActivityResumed, args());
    }

    public void onPause() {
        for (ILifeCycle lifeCycle : lifeCycles) {
            lifeCycle.onPause();
        }
        toScript(LifeCycleMethod.onActivityPaused, args());
    }

    public void onStop() {
        for (ILifeCycle lifeCycle : lifeCycles) {
            lifeCycle.onStop();
        }
        toScript(LifeCycleMethod.onActivityStopped, args());
    }

    public void onSaveInstanceState(Bundle bundle) {
        for (ILifeCycle lifeCycle : lifeCycles) {
            lifeCycle.onSaveInstanceState(bundle);
        }
        toScript(LifeCycleMethod.onActivitySaveInstanceState, args("bundle", bundle));
    }

    public void onDestroy() {
        for (ILifeCycle lifeCycle : lifeCycles) {
            lifeCycle.onDestroy();
        }
        toScript(LifeCycleMethod.onActivityDestroyed, args());
    }
}
