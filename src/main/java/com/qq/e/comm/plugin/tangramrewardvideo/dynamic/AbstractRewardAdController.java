package com.qq.e.comm.plugin.tangramrewardvideo.dynamic;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.comm.managers.GDTADManager;
import com.qq.e.comm.plugin.tangramrewardvideo.dynamic.model.RewardAdError;
import com.qq.e.comm.util.GDTLogger;
import com.tencent.ams.dsdk.core.DKEngine;
import com.tencent.ams.dsdk.event.DKMethodHandler;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Shows a reward ad as a dynamic (script-rendered) view in the ad's activity: creates the engine (waiting up to
 * getInitTimeout ms), creates the view in the container, which becomes the activity's content, and destroys the
 * engine once the activity is gone. The ad's script closes the ad through the bound module's "close" call.
 */
public abstract class AbstractRewardAdController {

    private static final int ERROR_INIT_TIMEOUT = 101;
    private static final int ERROR_VIEW_CREATE = 103;

    protected final Object engineLock = new Object();
    protected volatile DKEngine dkEngine;
    protected long initTimeout;
    protected boolean debugMode;
    protected WeakReference<Activity> activityRef;
    protected Application.ActivityLifecycleCallbacks lifecycleCallbacks;

    private final String name;
    private volatile boolean adClosed;
    private volatile boolean engineInitFailed;
    private Listener listener;

    protected AbstractRewardAdController(String name) {
        this.name = name;
    }

    protected abstract boolean isDebugEnabled();

    protected abstract long getInitTimeout();

    /**
     * The engine, or null when it failed or did not come up in time.
     */
    protected abstract DKEngine createEngine(Context context, String pkan);

    protected abstract View getOrCreateContainer();

    protected abstract String getReportName();

    protected abstract void addJsVersionParam(Map<String, String> params);

    protected abstract void registerActivityLifecycle(Context context);

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Blocks while the engine is created, so it is called off the main thread. False when no view is asked for.
     */
    public boolean show(Activity activity) {
        activityRef = new WeakReference<>(activity);
        initTimeout = getInitTimeout();
        debugMode = isDebugEnabled();
        engineInitFailed = false;
        DKEngine engine = createEngine(activity, getReportName());
        if (engine == null) {
            if (!engineInitFailed) {
                notifyError(new RewardAdError(ERROR_INIT_TIMEOUT, 0, "engine init timeout"));
            }
            return false;
        }
        Map<String, String> params = new HashMap<>();
        addInitParams(params);
        addJsVersionParam(params);
        DKEngine.CreateViewInfo info = new DKEngine.CreateViewInfo();
        info.context = activity;
        info.container = (ViewGroup) getOrCreateContainer();
        info.params = params;
        info.onViewCreateListener = new DKEngine.OnViewCreateListener() {
            @Override
            public void onViewCreateStart() {
                GDTLogger.i(name + ": onViewCreateStart");
            }

            @Override
            public void onViewCreate(View view, int code) {
                if (view != null) {
                    onDynamicViewCreated(view, code);
                } else {
                    notifyError(new RewardAdError(ERROR_VIEW_CREATE, code, "view create failed"));
                }
            }

            @Override
            public void onViewLoadComplete() {
                GDTLogger.i(name + ": onViewLoadComplete");
            }

            @Override
            public void onViewInitializeError(int code) {
                notifyError(new RewardAdError(ERROR_VIEW_CREATE, code, "view initialize error"));
            }

            @Override
            public void onViewInitialized() {
                GDTLogger.i(name + ": onViewInitialized");
            }

            @Override
            public boolean onInterceptViewCreate(View view, int code, Runnable restart) {
                return false;
            }
        };
        engine.createView(info);
        return true;
    }

    /**
     * Answers the ad script's calls to moduleName: "close" closes the ad and finishes its activity.
     */
    protected void bindEngine(final String moduleName, DKEngine engine) {
        engine.registerMethodHandler(new DKMethodHandler() {
            @Override
            public String getModuleId() {
                return moduleName;
            }

            @Override
            public boolean invoke(DKEngine dkEngine, String method, JSONObject data, Callback callback) {
                if (!"close".equals(method)) {
                    return false;
                }
                adClosed = true;
                Activity activity = getActivity();
                if (activity != null) {
                    activity.finish();
                }
                if (listener != null) {
                    listener.onAdClose();
                }
                if (callback != null) {
                    callback.onResult(null);
                }
                return true;
            }
        });
    }

    protected void notifyError(RewardAdError error) {
        GDTLogger.e(getReportName() + " " + name + ": " + error);
        if (listener != null) {
            listener.onError(error);
        }
    }

    protected void onEngineInitError() {
        engineInitFailed = true;
    }

    protected void addInitParams(Map<String, String> params) {
        if (params != null) {
            params.put("PKAN", getReportName());
        }
    }

    protected void onDynamicViewCreated(View view, int type) {
        GDTLogger.i(name + ": dynamic view created, type: " + type);
    }

    protected Activity getActivity() {
        return activityRef != null ? activityRef.get() : null;
    }

    protected boolean isAdClosed() {
        return adClosed;
    }

    /**
     * Destroys the engine and stops following the activities.
     */
    protected void destroyEngineDelayed() {
        Context appContext = GDTADManager.getInstance().getAppContext();
        if (lifecycleCallbacks != null && appContext instanceof Application) {
            ((Application) appContext).unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
            lifecycleCallbacks = null;
        }
        synchronized (engineLock) {
            if (dkEngine != null) {
                dkEngine.onDestroy();
                dkEngine = null;
            }
        }
    }

    public interface Listener {
        void onError(RewardAdError error);

        void onAdClose();
    }
}
