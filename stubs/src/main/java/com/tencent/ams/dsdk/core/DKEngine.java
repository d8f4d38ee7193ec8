// Stand-in for the ad SDK's dynamic (dsdk) engine, outside code: no script engine runs here. An engine comes up, or
// fails with the code a test's own call sets; createView puts a plain View into the container; sends nothing anywhere.
package com.tencent.ams.dsdk.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.ams.dsdk.event.DKMethodHandler;
import com.tencent.ams.dsdk.utils.DynamicUtils;
import com.tencent.ams.dsdk.view.video.VideoLoader;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public abstract class DKEngine<T extends DKEngine.OnCreateEngineListener> {

    /** 0: engines come up; otherwise the error every engine reports. Set only by a test's own call. */
    private static volatile int sInitErrorCode;
    /** 0: views are created; otherwise the error every view reports. Set only by a test's own call. */
    private static volatile int sViewErrorCode;
    /** False: engines never report the end of their creation. Set only by a test's own call. */
    private static volatile boolean sInitAnswered = true;

    private final Map<String, DKMethodHandler> mMethodHandlers = new ConcurrentHashMap<>();
    private volatile Map<String, String> mViewParams;
    private volatile DKCustomAbilityProvider mCustomAbilityProvider;
    private volatile boolean mPageAppeared;
    private volatile boolean mDestroyed;

    public static void setInitErrorCode(int errorCode) {
        sInitErrorCode = errorCode;
    }

    public static void setViewErrorCode(int errorCode) {
        sViewErrorCode = errorCode;
    }

    public static void setInitAnswered(boolean answered) {
        sInitAnswered = answered;
    }

    public void createEngine(Context context, Map<String, String> engineInfo, T listener) {
        DynamicUtils.setContext(context);
        listener.onWillCreateEngine();
        if (!sInitAnswered) {
            return;
        }
        if (sInitErrorCode != 0) {
            listener.onEngineInitializeError(sInitErrorCode);
        } else {
            listener.onEngineInitialized();
        }
    }

    /** Reports the start on the calling thread; the view is made and added on the main thread. */
    public void createView(final CreateViewInfo info) {
        mViewParams = info.params;
        final OnViewCreateListener listener = info.onViewCreateListener;
        listener.onViewCreateStart();
        if (sViewErrorCode != 0) {
            listener.onViewInitializeError(sViewErrorCode);
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                View view = new View(info.context);
                info.container.addView(view, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                listener.onViewCreate(view, 0);
                listener.onViewInitialized();
                listener.onViewLoadComplete();
            }
        });
    }

    /** The parameters of the last view asked for, which a real engine renders its template with. */
    public Map<String, String> getViewParams() {
        return mViewParams;
    }

    public void registerMethodHandler(DKMethodHandler handler) {
        mMethodHandlers.put(handler.getModuleId(), handler);
    }

    public void unregisterMethodHandler(DKMethodHandler handler) {
        mMethodHandlers.remove(handler.getModuleId(), handler);
    }

    /** A call from the script side: handed to the handler registered for the module, false if none. */
    public boolean invokeMethod(String moduleId, String method, JSONObject data, DKMethodHandler.Callback callback)
            throws Exception {
        DKMethodHandler handler = mMethodHandlers.get(moduleId);
        return handler != null && handler.invoke(this, method, data, callback);
    }

    /** The host's device ids; the host sets none here. */
    public static DeviceInfoGetter getDeviceInfoGetter() {
        return null;
    }

    /** The host's provider, which the engine asks for a player when a script plays a video. */
    public void setCustomAbilityProvider(DKCustomAbilityProvider provider) {
        mCustomAbilityProvider = provider;
    }

    public DKCustomAbilityProvider getCustomAbilityProvider() {
        return mCustomAbilityProvider;
    }

    /** The page the engine's views are on came to the front; a real engine resumes its scripts and players. */
    public void notifyPageAppear() {
        mPageAppeared = true;
    }

    public void notifyPageDisappear() {
        mPageAppeared = false;
    }

    public boolean isPageAppeared() {
        return mPageAppeared;
    }

    public void setVideoLoader(VideoLoader videoLoader) {
    }

    public void onDestroy() {
        mDestroyed = true;
    }

    public boolean isDestroyed() {
        return mDestroyed;
    }

    public interface DeviceInfoGetter {
        String getQimei36();

        String getOaid();

        String getTaid();
    }

    public interface OnCreateEngineListener {
        void onWillCreateEngine();

        void onEngineInitializeError(int errorCode);

        void onEngineInitialized();
    }

    public interface OnViewCreateListener {
        void onViewCreateStart();

        void onViewCreate(View view, int code);

        void onViewLoadComplete();

        void onViewInitializeError(int code);

        void onViewInitialized();

        boolean onInterceptViewCreate(View view, int code, Runnable restart);
    }

    public static class CreateViewInfo {
        public Context context;
        public ViewGroup container;
        public Map<String, String> params;
        public OnViewCreateListener onViewCreateListener;
    }
}
