/*
 * Runs a rewarded video ad on a Mosaic dynamic rendering engine. createEngine builds one engine
 * per controller under a lock, waits up to a timeout for its asynchronous initialization callback,
 * and then installs loaders plus a provider that records every video player it hands out. Init
 * parameters carry the placement key, a debug flag and, when enabled, the JS version; debug mode
 * also pulls server and script overrides from JSON config, falling back to SdkDebugUtils. The
 * FrameLayout container is made the activity's content once the dynamic view is created.
 * Application lifecycle callbacks forward resume and pause of the tracked activity to the engine,
 * and its destruction schedules a delayed teardown that destroys the recorded players before the
 * parent's teardown.
 */
package com.qq.e.comm.plugin.tangramrewardvideo.dynamic;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.qq.e.comm.managers.GDTADManager;
import com.qq.e.comm.plugin.base.ad.model.ProductInfoHolder;
import com.qq.e.comm.plugin.base.media.hippy.TGHippyVideoView;
import com.qq.e.comm.plugin.config.ConfigCenter;
import com.qq.e.comm.plugin.tangramrewardvideo.dynamic.loader.MosaicImageLoader;
import com.qq.e.comm.plugin.tangramrewardvideo.dynamic.loader.MosaicVideoLoader;
import com.qq.e.comm.plugin.tangramrewardvideo.dynamic.model.RewardAdError;
import com.qq.e.comm.plugin.util.JsonUtil;
import com.qq.e.comm.plugin.util.ThreadUtils2;
import com.qq.e.comm.plugin.util.SdkDebugUtils;
import com.qq.e.comm.util.GDTLogger;
import com.tencent.ams.dsdk.core.DKCustomAbilityProvider;
import com.tencent.ams.dsdk.core.DKEngine;
import com.tencent.ams.dsdk.core.mosaic.DKMosaicEngine;
import com.tencent.ams.dsdk.core.mosaic.OnCreateMosaicEngineListener;
import com.tencent.ams.dsdk.download.DKDownloadManager;
import com.tencent.ams.dsdk.utils.DynamicUtils;
import com.tencent.ams.dsdk.view.video.DKVideoPlayer;
import com.tencent.ams.dsdk.view.video.glvideo.DKGLVideoPlayer;
import com.tencent.ams.dsdk.view.webview.DKWebView;
import com.tencent.ams.mosaic.utils.DebugUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * Mosaic 渲染引擎实现的激励视频控制器
 */
public class MosaicRewardAdController extends AbstractRewardAdController {

    /**
     * Constructor key, sent to the engine as the PKTID init parameter in addInitParams.
     */
    private final String placementId;
    private View containerView;
    /**
     * Every video player produced by the custom ability provider is added here so the delayed
     * teardown can destroy it; the list is synchronized because players are added from engine
     * calls, and iteration must hold the list's own lock.
     */
    private final List<DKVideoPlayer> videoPlayers = Collections.synchronizedList(new ArrayList<DKVideoPlayer>());
    /**
     * Read once in the constructor (default 1000 ms), so later config changes do not affect an
     * existing controller.
     */
    private final int engineDestroyDelay;

    public MosaicRewardAdController(String key) {
        super("MosaicRewardAdController");
        this.placementId = key;
        engineDestroyDelay = ConfigCenter.getInteger("rewardMosaicEngineDestroyDelayTime", 1000);
    }

    @Override
    protected boolean isDebugEnabled() {
        // Either the SDK debug mode or the rewardLgtDebugOn config switch turns debug on.
        return SdkDebugUtils.isDebugMode() || ConfigCenter.isEnabled("rewardLgtDebugOn", 0, 1);
    }

    @Override
    protected long getInitTimeout() {
        // Configurable initialization wait in milliseconds, 5000 when unset.
        return ConfigCenter.getInteger("rewardMosaicInitTimeOut", 5000);
    }

    @Override
    protected DKEngine createEngine(Context context, String pkan) {
        GDTLogger.i("MosaicRewardAdController: [createEngine] ");
        if (context == null) {
            GDTLogger.i("MosaicRewardAdController: init engine error. activity is null");
            return null;
        }

        // Unlocked fast path; the second check under engineLock stops two threads that both saw
        // null from creating two engines.
        if (dkEngine != null) {// 单例，已经启动过
            GDTLogger.i("MosaicRewardAdController: engine exits.");
            return dkEngine;
        }

        synchronized (engineLock) {
            GDTLogger.i("MosaicRewardAdController: initEngine");
            if (dkEngine != null) {// 单例，已经启动过
                return dkEngine;
            }

            DKMosaicEngine mosaicEngine = new DKMosaicEngine();
            final DKEngine engine = mosaicEngine;
            bindEngine("rewardMosaic", engine);

            final Map<String, String> params = new HashMap<String, String>();
            params.put("PKAN", pkan);
            DKMosaicEngine mEngine = (DKMosaicEngine) engine;
            // Must run before createEngine because it writes the PKIDM entry into params and
            // switches JS and template debugging on the engine.
            applyDebugSettings(mosaicEngine, params);
            // The latch is released by either the success or the error callback; settled decides
            // whether the success callback or the timeout path owns the result.
            final CountDownLatch countDownLatch = new CountDownLatch(1);
            final AtomicBoolean settled = new AtomicBoolean(false);
            try {
                GDTLogger.i("MosaicRewardAdController: create engine");
                mEngine.createEngine(context, params, new OnCreateMosaicEngineListener() {
                    @Override
                    public void onSoLoadStart() {
                        GDTLogger.i("MosaicRewardAdController: [onSoLoadStart] ");
                    }

                    @Override
                    public void onSoLoadSuccess(int state) {
                        GDTLogger.i("MosaicRewardAdController: [onSoLoadSuccess] loadSoState = " + state);
                    }

                    @Override
                    public void onSoLoadFailed(int reason) {
                        GDTLogger.i("MosaicRewardAdController: [onSoLoadFailed] failReason = " + reason);
                    }

                    @Override
                    public void onWillCreateEngine() {
                        GDTLogger.i("MosaicRewardAdController: [onWillCreateEngine] ");
                    }

                    @Override
                    public void onEngineInitializeError(int errorCode) {
                        GDTLogger.i("MosaicRewardAdController: onEngineInitializeError, errorCode: " + errorCode);
                        RewardAdError error =
                                new RewardAdError(102, errorCode,
                                        "engine initialize error!");
                        notifyError(error);
                        dkEngine = null;
                        onEngineInitError();
                        countDownLatch.countDown();
                    }

                    @Override
                    public void onEngineInitialized() {
                        GDTLogger.i("MosaicRewardAdController: onEngineInitialized");
                        // The engine is adopted only if the timeout has not claimed settled first;
                        // a late engine is destroyed right away so it is not left running
                        // unreferenced.
                        if (settled.compareAndSet(false, true)) {
                            dkEngine = engine;
                            // Registered only after dkEngine is set, so the lifecycle callbacks
                            // see a live engine from the first event.
                            registerActivityLifecycle(context);
                        } else {
                            GDTLogger.i("MosaicRewardAdController: onEngineInitialized after timeout, ignored");
                            engine.onDestroy();
                        }
                        // Counted down after dkEngine is assigned, which lets the untimed wait
                        // below return with the field already set.
                        countDownLatch.countDown();
                    }
                });
                // A timeout leaves dkEngine null unless onEngineInitialized already claimed the
                // result, in which case the wait continues until it has set dkEngine; a later
                // callback is ignored.
                if (!countDownLatch.await(initTimeout, TimeUnit.MILLISECONDS)
                        && !settled.compareAndSet(false, true)) {
                    // Example: with a 5000 ms timeout, if the success callback wins settled at
                    // 4999 ms but has not counted down by 5000 ms, the compareAndSet here fails
                    // and this wait blocks only until that callback finishes.
                    countDownLatch.await();
                }
            } catch (Throwable e) {
                GDTLogger.e("MosaicRewardAdController: init engine error.", e);
                dkEngine = null;
            }
            // Runs on every path out of the lock; it returns early when dkEngine is null.
            initEngineConfig(); // 在引擎创建成功后进行初始化
            return dkEngine;
        }
    }

    /**
     * Of the custom abilities only the video player is supplied; the GL video player, web view and
     * download manager hooks return null.
     */
    private void initEngineConfig() {
        if (dkEngine == null) {
            GDTLogger.e("MosaicRewardAdController: [initEngineConfig] mEngine is null");
            return;
        }

        dkEngine.setCustomAbilityProvider(new DKCustomAbilityProvider() {
            @Override
            public DKVideoPlayer getDKVideoPlayer(Context context) {
                TGHippyVideoView videoPlayer = new TGHippyVideoView(context, true);
                // Recorded so destroyEngineDelayed can call onDestroy on it later.
                videoPlayers.add(videoPlayer);
                return videoPlayer;
            }

            @Override
            public DKGLVideoPlayer getDKGLVideoPlayer(Context context) {
                return null;
            }

            @Override
            public DKWebView getDKWebView(Context context) {
                return null;
            }

            @Override
            public DKDownloadManager getDownloadManager(Context context) {
                return null;
            }
        });
        dkEngine.setVideoLoader(new MosaicVideoLoader());

        // The image loader setter exists only on the Mosaic engine type, hence the type check
        // before the cast.
        if (dkEngine instanceof DKMosaicEngine) {
            ((DKMosaicEngine) dkEngine).setImageLoader(new MosaicImageLoader());
        }
    }

    @Override
    protected void addInitParams(Map<String, String> params) {
        super.addInitParams(params);
        GDTLogger.i("MosaicRewardAdController: [onInitCreateViewParams] ");
        if (params == null) {
            return;
        }
        params.put("PKTID", placementId);
    }

    @Override
    protected void onDynamicViewCreated(View view, int type) {
        super.onDynamicViewCreated(view, type);
        GDTLogger.i("MosaicRewardAdController: [onDynamicViewCreate] ");

        // setContentView must happen on the UI thread, so the swap is posted there.
        DynamicUtils.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Skipped when getOrCreateContainer has not yet built a container.
                if (containerView != null) {
                    getActivity().setContentView(containerView);
                }
            }
        });
    }

    @Override
    protected View getOrCreateContainer() {
        GDTLogger.i("MosaicRewardAdController: [getContainer] ");
        if (containerView != null) {
            return containerView;
        }

        Activity activity = null;
        if (activityRef != null) {
            activity = activityRef.get();
        }

        if (activity != null) {
            containerView = new FrameLayout(activity);
        } else {
            containerView = new FrameLayout(GDTADManager.getInstance().getAppContext());
        }
        return containerView;
    }

    /**
     * PKIDM is 1 in debug mode and 0 otherwise. In debug mode the JSON from lightEngineDebugConfig
     * is parsed once and handed to each applier, which prefers the JSON key and falls back to
     * SdkDebugUtils.
     */
    private void applyDebugSettings(DKMosaicEngine engine, Map<String, String> params) {
        if (debugMode) {
            engine.setDebugJs(true);
            engine.setDebugTemplate(true);
            params.put("PKIDM", String.valueOf(1));
            JSONObject debugConfig = JsonUtil.parseObject(
                    ConfigCenter.getString(null, "lightEngineDebugConfig", ""));
            applyDebugIpAddress(debugConfig);
            applyDebugPort(debugConfig);
            applyDebugVendorJsPath(debugConfig);
            applyDebugIndexJsPath(debugConfig);
            applyDebugTemplatePath(debugConfig);
        } else {
            params.put("PKIDM", String.valueOf(0));
        }
    }

    /**
     * Order of preference is the JSON ip key, then SdkDebugUtils, then the hard-coded default, so
     * in debug mode an address is always set.
     */
    private void applyDebugIpAddress(JSONObject debugConfig) {
        String debugIp = JsonUtil.optString(debugConfig, "ip", "");
        if (TextUtils.isEmpty(debugIp)) {
            debugIp = SdkDebugUtils.getDebugIp();
            GDTLogger.i("[setDebugIpAddress] debug ip from ProductConfig:" + debugIp);
        }

        if (TextUtils.isEmpty(debugIp)) {
            debugIp = "203.0.113.10"; // 默认值
        }

        GDTLogger.i("MosaicRewardAdController: setDebugIpAdress address = " + debugIp);
        DebugUtils.getInstance().setDebugIpAddress(debugIp);
    }

    /**
     * Unlike the address there is no default: if both the JSON port and the SdkDebugUtils port are
     * zero or negative, setDebugPort is never called and DebugUtils keeps whatever port it already
     * had.
     */
    private void applyDebugPort(JSONObject debugConfig) {
        int debugPort = JsonUtil.optInt(debugConfig, "port", 0);
        if (debugPort <= 0) {
            debugPort = SdkDebugUtils.getDebugPort();
        }

        if (debugPort > 0) {
            GDTLogger.i("MosaicRewardAdController: [setDebugPort] debugPort = " + debugPort);
            DebugUtils.getInstance().setDebugPort(debugPort);
        }
    }

    /**
     * The vendorJsPath value becomes the custom common JS path; an empty result from both sources
     * leaves it unset.
     */
    private void applyDebugVendorJsPath(JSONObject debugConfig) {
        String vendorJsPath = JsonUtil.optString(debugConfig, "vendorJsPath", "");
        if (TextUtils.isEmpty(vendorJsPath)) {
            vendorJsPath = SdkDebugUtils.getDebugVendorJsPath();
        }

        if (!TextUtils.isEmpty(vendorJsPath)) {
            GDTLogger.i("MosaicRewardAdController: [setDebugVendorJsPath] debugVendorJsPath = "
                    + vendorJsPath);
            DebugUtils.getInstance().setCustomCommonJsPath(vendorJsPath);
        }
    }

    /**
     * The indexJsPath value becomes the custom template JS path, with the same
     * JSON-then-SdkDebugUtils fallback.
     */
    private void applyDebugIndexJsPath(JSONObject debugConfig) {
        String indexJsPath = JsonUtil.optString(debugConfig,
                "indexJsPath", "");
        if (TextUtils.isEmpty(indexJsPath)) {
            indexJsPath = SdkDebugUtils.getDebugIndexJsPath();
        }

        if (!TextUtils.isEmpty(indexJsPath)) {
            GDTLogger.i("MosaicRewardAdController: [setDebugIndexJsPath] debugIndexJsPath = "
                    + indexJsPath);
            DebugUtils.getInstance().setCustomTemplateJsPath(indexJsPath);
        }
    }

    /**
     * The templatePath value becomes the custom template path, set only when one of the two
     * sources gives a non-empty string.
     */
    private void applyDebugTemplatePath(JSONObject debugConfig) {
        String templatePath = JsonUtil.optString(debugConfig, "templatePath", "");
        if (TextUtils.isEmpty(templatePath)) {
            templatePath = SdkDebugUtils.getDebugTemplatePath();
        }

        if (!TextUtils.isEmpty(templatePath)) {
            GDTLogger.i("MosaicRewardAdController: [setDebugTemplatePath] debugTemplatePath = "
                    + templatePath);
            DebugUtils.getInstance().setCustomTemplatePath(templatePath);
        }
    }

    /**
     * 添加 JS 版本校验参数
     */
    @Override
    protected void addJsVersionParam(Map<String, String> params) {
        GDTLogger.i("MosaicRewardAdController: [addCheckJsVersionToParams] ");
        if (params == null) {
            return;
        }

        // When the rewardMosaicEnableJsVersionCheck switch is off, PKDV is left out of the
        // parameters.
        boolean enableJsCheck =
                ConfigCenter.isEnabled("rewardMosaicEnableJsVersionCheck", 1, 1);
        if (enableJsCheck) {
            params.put("PKDV", ProductInfoHolder.getInstance().getJsVersion());
        }
    }

    /**
     * 注册Activity生命周期回调
     */
    @Override
    protected void registerActivityLifecycle(Context context) {
        // Called from onEngineInitialized; the callbacks object is built and registered only while
        // lifecycleCallbacks is null, so repeated calls do not register it twice. The cast to
        // Application sits inside the try, so a failure there is only logged.
        GDTLogger.i("MosaicRewardAdController: registerActivityLifecycle");
        try {
            Application application = context == null ? null :
                    (Application) context.getApplicationContext();
            if (application == null) {
                return;
            }

            if (lifecycleCallbacks == null) {
                lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
                    @Override
                    public void onActivityCreated(Activity activity, Bundle bundle) {
                        GDTLogger.i("MosaicRewardAdController: onActivityCreated, activity: "
                                + activity);
                    }

                    @Override
                    public void onActivityStarted(Activity activity) {
                        GDTLogger.i("MosaicRewardAdController: onActivityStarted, activity: "
                                + activity);
                    }

                    @Override
                    public void onActivityResumed(Activity activity) {
                        // Events are compared by reference with the controller's current activity;
                        // other activities in the app are ignored.
                        Activity ref = getActivity();
                        GDTLogger.i("MosaicRewardAdController: onActivityResumed, activity: "
                                + activity + ", ref: " + ref);
                        // dkEngine is copied into a local once, so the null check and the call use
                        // the same engine even if the field is cleared meanwhile.
                        final DKEngine engine = dkEngine;
                        if (activity == ref && engine != null) {
                            GDTLogger.i("MosaicRewardAdController: [onActivityResumed] notifyPageAppear to engine");
                            engine.notifyPageAppear();
                        }
                    }

                    @Override
                    public void onActivityPaused(Activity activity) {
                        GDTLogger.i("MosaicRewardAdController: onActivityPaused, activity: "
                                + activity + ", ref: " + getActivity());
                        final DKEngine engine = dkEngine;
                        if (activity == getActivity() && engine != null) {
                            GDTLogger.i("MosaicRewardAdController: [onActivityResumed] notifyPageDisappear to engine");
                            // After the ad is closed the pause is not passed on as a page
                            // disappear.
                            if (!isAdClosed()) {
                                engine.notifyPageDisappear();
                            } else {
                                GDTLogger.i("MosaicRewardAdController: [onActivityResumed] ad closed, do not notifyPageDisappear  to engine");
                            }
                        }
                    }

                    @Override
                    public void onActivityStopped(Activity activity) {
                        GDTLogger.i("MosaicRewardAdController: onActivityStopped, activity: "
                                + activity + ", ref: " + getActivity());
                    }

                    @Override
                    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
                    }

                    @Override
                    public void onActivityDestroyed(Activity activity) {
                        GDTLogger.i("MosaicRewardAdController: onActivityDestroyed, activity: "
                                + activity + ", ref: " + getActivity());
                        // Only the destruction of the tracked activity starts teardown.
                        if (activity == getActivity()) {
                            destroyEngineDelayed();
                        }
                    }
                };
                application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
            }
        } catch (Throwable e) {
            GDTLogger.e(e.getMessage());
        }
    }

    /**
     * 延迟销毁引擎
     */
    @Override
    protected void destroyEngineDelayed() {
        GDTLogger.i("MosaicRewardAdController: delay " + engineDestroyDelay + " ms to destroy light engine");
        ThreadUtils2.postDelayed(new Runnable() {
            @Override
            public void run() {
                synchronized (videoPlayers) {
                    for (DKVideoPlayer player : videoPlayers) {
                        if (player != null) {
                            player.onDestroy();
                        }
                    }
                    // Clearing drops the references so a later teardown does not call onDestroy on
                    // the same players again.
                    videoPlayers.clear();
                }
                // Called from the posted task, so the parent's teardown starts only after this
                // delay and after the players are gone.
                MosaicRewardAdController.super.destroyEngineDelayed();
            }
        }, engineDestroyDelay);
    }

    @Override
    protected String getReportName() {
        // Name under which this controller's reports are filed.
        return "pcad-reward-lgt";
    }

}
