/*
 * Hosts a splash ad whose content is built by a dynamic (Mosaic) engine inside this FrameLayout.
 * showSplashAd checks that an order exists, then asks SplashAdDynamicEngineManager for an engine
 * asynchronously; on success the engine receives the host's loaders, two JS method handlers and a
 * custom ability provider, and createView is requested with a parameter map built from the order
 * and SplashAdDynamicConfig. View-creation callbacks report timings and forward errors to the
 * listener, and a created view makes this object a handler on the engine's event center. JS calls
 * are routed to the listener through the two handlers; the first onRenderFinish sets a flag that
 * changes how later engine errors are treated in onEvent. recycleMosaicEngine destroys the engine
 * and unregisters everything, off the main thread.
 */
package com.tencent.ams.fusion.dynamic;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.tencent.ams.dsdk.core.DKCustomAbilityProvider;
import com.tencent.ams.dsdk.core.DKEngine;
import com.tencent.ams.dsdk.core.mosaic.DKMosaicEngine;
import com.tencent.ams.dsdk.download.DKDownloadManager;
import com.tencent.ams.dsdk.event.DKMethodHandler;
import com.tencent.ams.dsdk.view.video.DKVideoPlayer;
import com.tencent.ams.dsdk.view.video.VideoLoader;
import com.tencent.ams.dsdk.view.video.glvideo.DKGLVideoPlayer;
import com.tencent.ams.dsdk.view.webview.DKWebView;
import com.tencent.ams.fusion.service.ServiceManager;
import com.tencent.ams.fusion.service.splash.model.SplashOrder;
import com.tencent.ams.fusion.utils.JSONUtil;
import com.tencent.ams.fusion.utils.LogUtil;
import com.tencent.ams.mosaic.MosaicConfig;
import com.tencent.ams.mosaic.MosaicEvent;
import com.tencent.ams.mosaic.MosaicEventCenter;
import com.tencent.ams.mosaic.MosaicEventHandler;
import com.tencent.ams.mosaic.jsengine.JSEngine;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 动态view
 */
public class SplashAdDynamicView extends FrameLayout implements MosaicEventHandler {
    private static final String TAG = "SplashAdDynamicView";

    /**
     * Negative codes passed to listener.onError and Callback.onFailure; FALLBACK_ENGINE_INIT_FAIL
     * and FALLBACK_JS_INIT_FAIL are also reused as failure codes for invalid or unknown JS calls,
     * and CRASH_SKIP is only sent to the reporter.
     */
    private static final int CREATE_VIEW_ERROR_INVALID_ORDER_INFO = -4;    //无订单数据
    private static final int CRASH_SKIP = -5; // 引擎崩溃，跳过开屏
    private static final int FALLBACK_ENGINE_INIT_FAIL = -1;
    private static final int FALLBACK_JS_INIT_FAIL = -2;
    private static final int FALLBACK_DYNAMIC_INIT_FAIL = -3;
    private static final int FALLBACK_ENGINE_INIT_SUCCESS_BUT_RETURN_NULL = -6;

    /**
     * May be null; every use checks it or copies it into a local and checks that first.
     */
    private final DynamicViewBridgeListener mListener;
    private final Params mParams;
    /**
     * Stays null until onInitSuccess has received a non-null engine and requested view creation;
     * read by recycleImpl and getEngine.
     */
    private DKMosaicEngine mMosaicEngine;
    /**
     * Set only after the engine delivers a non-null view; recycleImpl unregisters this object from
     * it.
     */
    private MosaicEventCenter mMosaicEventCenter;

    /**
     * Becomes true on the first onRenderFinish JS call and is never reset; onEvent uses it to
     * treat engine errors as a runtime crash rather than a JS init failure.
     */
    private boolean mIsRenderFinish;

    /**
     * Only stores its arguments; nothing is loaded until showSplashAd is called.
     */
    public SplashAdDynamicView(Context context, Params params, DynamicViewBridgeListener listener) {
        super(context);
        mListener = listener;
        mParams = params;
    }

    /**
     * Inputs from the host: splashOrder is required, while the two loaders and the video player
     * are handed to the engine as they are, null included.
     */
    public static class Params {
        public SplashOrder splashOrder;
        public String posId;
        public VideoLoader videoLoader;
        public MosaicConfig.ImageLoader imageLoader;
        public DKVideoPlayer videoPlayer;
    }

    /**
     * 启动开屏广告动态代码的加载
     */
    public void showSplashAd() {
        // A missing order fails on the caller's thread with FALLBACK_ENGINE_INIT_FAIL (-1); the -4
        // check in createDynamicViewFromMosaicEngine is a second guard for an order cleared after
        // this point.
        if (mParams == null || mParams.splashOrder == null) {
            LogUtil.w(TAG, "showSplashAd fail: no ad");
            if (mListener != null) {
                mListener.onError(FALLBACK_ENGINE_INIT_FAIL);
            }
            return;
        }

        showDynamicView();
    }

    /**
     * Engine initialisation is reported through the callback; every later step of view creation
     * starts from onInitSuccess.
     */
    private void showDynamicView() {
        SplashAdDynamicEngineManager.getInstance().init(getContext(),
                new SplashAdDynamicEngineManager.InitCallback() {
            @Override
            public void onInitFailed(int error) {
                LogUtil.w(TAG, "createDynamicView fail: onEngineGetFailed（" + error + ")");
                // Posted to the main looper so that the listener's error handling runs on the UI
                // thread whichever thread init reports from.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (mListener != null) {
                            mListener.onError(error);
                        }
                    }
                });
            }

            @Override
            public void onInitSuccess(DKMosaicEngine engine) {
                // A null engine is reported with -6 directly on the callback thread, without the
                // main-looper post used by onInitFailed.
                if (engine == null) {
                    LogUtil.e(TAG, "onInitSuccess but engine is null");
                    if (mListener != null) {
                        mListener.onError(FALLBACK_ENGINE_INIT_SUCCESS_BUT_RETURN_NULL);
                    }
                    return;
                }
                // Loaders are attached before createView is requested, so they are already in
                // place when the template is built.
                if (mParams != null) {
                    engine.setImageLoader(mParams.imageLoader);
                    engine.setVideoLoader(mParams.videoLoader);
                }

                // The same handler instances are unregistered in recycleImpl, which is why both
                // are final fields rather than created per call.
                engine.registerMethodHandler(mSplashMethodHandler);
                engine.registerMethodHandler(mAdCommonMethodHandler);
                // Only the host's video player is supplied; the GL player, web view and download
                // manager requests all get null.
                engine.setCustomAbilityProvider(new DKCustomAbilityProvider() {
                    @Override
                    public DKVideoPlayer getDKVideoPlayer(Context context) {
                        if (mParams != null) {
                            return mParams.videoPlayer;
                        }
                        return null;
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
                // The engine is stored after createView has been requested; when createView was
                // moved to a background thread, it may still be running at this point.
                createDynamicViewFromMosaicEngine(engine);
                mMosaicEngine = engine;
            }
        });

    }

    /**
     * 启动动态代码渲染
     */
    private void createDynamicViewFromMosaicEngine(DKMosaicEngine mosaicEngine) {
        // start is stamped in onViewCreateStart and each report subtracts it from elapsedRealtime;
        // a failure arriving before that callback would see start as 0 and report time since boot.
        createDynamicViewFromMosaicEngine(mosaicEngine, new DKEngine.OnViewCreateListener() {
            long start;

            @Override
            public void onViewCreateStart() {
                start = SystemClock.elapsedRealtime();
                SplashAdDynamicReporter.reportViewCreateStart(
                        mParams != null ? mParams.splashOrder : null);
            }

            @Override
            public void onViewCreate(View view, int code) {
                LogUtil.i(TAG, "[MOSAIC] onViewCreate view: " + view + ", code:" + code);
                // A null view is reported with the engine's code, but the listener always gets
                // FALLBACK_DYNAMIC_INIT_FAIL (-3) instead of that code.
                if (view == null) {
                    SplashAdDynamicReporter.reportViewCreateFailed(
                            mParams != null ? mParams.splashOrder : null,
                            code,
                            SystemClock.elapsedRealtime() - start);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (mListener != null) {
                                mListener.onError(FALLBACK_DYNAMIC_INIT_FAIL);
                            }
                        }
                    });
                } else {
                    // Registration happens only for a non-null view, so onEvent receives engine
                    // error events only from then on.
                    mMosaicEventCenter = getEventCenter(mosaicEngine);
                    if (mMosaicEventCenter != null) {
                        mMosaicEventCenter.registerHandler(SplashAdDynamicView.this);
                    }

                }
            }

            // Walks from the engine to its JS engine to that engine's event center, returning null
            // at the first missing link, in which case no handler is registered.
            private MosaicEventCenter getEventCenter(
                    DKMosaicEngine mosaicEngine) {
                if (mosaicEngine == null) {
                    return null;
                }

                JSEngine jsEngine = mosaicEngine.getJsEngine();
                if (jsEngine == null) {
                    return null;
                }
                return jsEngine.getEventCenter();
            }

            // Forwarded directly on the callback thread, without a main-looper post.
            @Override
            public void onViewLoadComplete() {
                LogUtil.i(TAG, "[MOSAIC] onViewLoadComplete");
                if (mListener != null) {
                    mListener.onViewLoadComplete();
                }
            }

            @Override
            public void onViewInitializeError(final int code) {
                LogUtil.w(TAG, "[MOSAIC] onViewInitializeError: " + code);
                SplashAdDynamicReporter.reportViewCreateFailed(
                        mParams != null ? mParams.splashOrder : null,
                        code,
                        SystemClock.elapsedRealtime() - start);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (mListener != null) {
                            mListener.onError(code);
                        }
                    }
                });
            }

            @Override
            public void onViewInitialized() {
                LogUtil.i(TAG, "[MOSAIC] onViewInitialized");
                SplashAdDynamicReporter.reportViewCreateSuccess(
                        mParams != null ? mParams.splashOrder : null,
                        SystemClock.elapsedRealtime() - start);
            }

            @Override
            public boolean onInterceptViewCreate(View view, int code, Runnable restart) {
                return false;
            }

        });
    }


    /**
     * 启动动态代码渲染
     */
    private void createDynamicViewFromMosaicEngine(
            final DKMosaicEngine mosaicEngine,
            DKEngine.OnViewCreateListener listener) {
        // Builds a CreateViewInfo whose container is this layout, so the created view is placed
        // inside it.
        SplashOrder splashOrder = mParams != null ? mParams.splashOrder : null;
        if (splashOrder == null) { // 无订单信息时进行降级
            listener.onViewInitializeError(CREATE_VIEW_ERROR_INVALID_ORDER_INFO);
            return;
        }

        DKEngine.CreateViewInfo info = new DKEngine.CreateViewInfo();
        info.context = getContext();
        info.container = this;

        Map<String, String> params = new HashMap<>();
        // Keys and values are fixed strings passed to the engine as given.
        params.put("PKAN", "GDTTangramSplash-mosaic");
        params.put("PKAT", "3");

        // 订单没有模版ID时，使用配置中的tid
        String tid = !TextUtils.isEmpty(splashOrder.getTemplateId())
                ? splashOrder.getTemplateId() : SplashAdDynamicConfig.getTid();
        params.put("PKTID", tid);
        // The module version is passed through even when empty; only template id and ad info have
        // config fallbacks.
        params.put("PKDV", splashOrder.getModuleVersion());

        // 订单没有adinfo时，使用配置中的adinfo
        String adInfo = splashOrder.getAdInfo();
        adInfo = TextUtils.isEmpty(adInfo) ? SplashAdDynamicConfig.getAdInfo() : adInfo;
        params.put("PKAI", adInfo);
        // File and asset paths come from SplashAdDynamicConfig, not from the order.
        params.put("PKJFP", SplashAdDynamicConfig.getLocalFilePath());
        params.put("PKTAP", SplashAdDynamicConfig.getLocalAssetPath());
        params.put("PKTC", splashOrder.getTemplateContent());

        info.params = params;
        info.onViewCreateListener = listener;

        // When called on the main thread, createView runs later on a background thread, so its
        // callbacks arrive off the UI thread; this is why the error paths post to the main looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // createView不能在主线程执行，切到后台线程
            ServiceManager.getInstance().getThreadService().runOnBackgroundThread(
                    new Runnable() {
                        @Override public void run() {
                            LogUtil.i(TAG, "mosaicEngine.createView can not run on main thread "
                                        + ",use BackgroundThread");
                            mosaicEngine.createView(info);
                        }
                    });
        } else {
            mosaicEngine.createView(info);
        }

        // Logged once the request is issued; on the main-thread path createView may not have
        // started yet.
        LogUtil.i(TAG, "[MOSAIC] mosaicEngine.createView");
    }

    /**
     * JS侧桥接实现
     */
    private final DKMethodHandler mSplashMethodHandler = new DKMethodHandler() {

        // JS calls addressed to module "SplashAd" are dispatched to this handler.
        @Override
        public String getModuleId() {
            return "SplashAd";
        }

        // Returns true and calls callback.onResult only when handleSuccess is set; an empty method
        // or a missing listener returns false without touching the callback.
        @Override
        public boolean invoke(DKEngine dkEngine, String method, JSONObject data,
                              Callback callback) throws Exception {
            if (TextUtils.isEmpty(method)) {
                return false;
            }
            LogUtil.i(TAG, "js invoke: " + method);

            // Copied into a local so that the null check and every later call in this invocation
            // use the same reference.
            DynamicViewBridgeListener listener = mListener;
            if (listener == null) {
                LogUtil.e(TAG, "js invoke fail listener == null " + method);
                return false;
            }

            Map result = null;
            boolean handleSuccess = false;
            // Query cases wrap the listener's answer in a one-entry map under the key the JS side
            // reads, e.g. isVideoPlayable gives {is_video_playable: true}.
            switch (method) {
                case "isVideoPlayable":
                    String videoUrl = JSONUtil.optString(data, "video_url", "");
                    String videoMd5 = JSONUtil.optString(data, "video_md5", "");
                    boolean isVideoPlayable = listener.isVideoPlayable(videoUrl, videoMd5);
                    HashMap map = new HashMap<String, Object>();
                    map.put("is_video_playable", isVideoPlayable);
                    result = map;
                    handleSuccess = true;
                    break;

                case "timeLife":
                    map = new HashMap<String, Object>();
                    map.put("time_life", listener.getTimeLife());
                    result = map;
                    handleSuccess = true;
                    break;

                case "clickAd":
                    // Without data, the click is refused with FALLBACK_ENGINE_INIT_FAIL and no
                    // jump happens; gestureType defaults to 1 and is used only for the click
                    // report.
                    if (data != null) {
                        int gestureType = JSONUtil.optInt(data, "gestureType", 1);
                        listener.onAdJump(data);
                        SplashAdDynamicReporter.reportSplashClicked(
                                mParams != null ? mParams.splashOrder : null, gestureType);
                        handleSuccess = true;
                    } else {
                        if (callback != null) {
                            callback.onFailure(FALLBACK_ENGINE_INIT_FAIL, "invalid params");
                        }
                    }
                    break;

                case "showCustomSkipButton":
                    boolean timerEnable = JSONUtil.optBoolean(data, "js_timer", false);
                    boolean showCustomSkip = listener.canShowCustomSkipButton(timerEnable);
                    map = new HashMap<String, Object>();
                    map.put("show_custom_skip", showCustomSkip);
                    result = map;
                    handleSuccess = true;
                    break;

                case "showCustomWifiPreload":
                    boolean showCustomWifiPreload = listener.canShowCustomWifiPreload();
                    map = new HashMap<String, Object>();
                    map.put("show_custom_wifi_preload", showCustomWifiPreload);
                    result = map;
                    handleSuccess = true;
                    break;

                case "skipAd":
                    if (data != null) {
                        // isUserSkip lets the listener and the report tell a user tap from an
                        // automatic skip; with no data, nothing is called and invoke returns
                        // false.
                        boolean isUserSkip = JSONUtil.optBoolean(data, "isUserSkip");
                        //开屏的跳过区分用户点击和自动跳过
                        listener.onAdSkipped(isUserSkip, JSONUtil.optInt(data, "type"));
                        SplashAdDynamicReporter.reportSplashSkipped(
                                mParams != null ? mParams.splashOrder : null, isUserSkip);
                        handleSuccess = true;
                    }
                    break;

                case "getTimerIntervalMs":
                    map = new HashMap<String, Object>();
                    map.put("timer_interval_ms", listener.getTimerIntervalMs());
                    result = map;
                    handleSuccess = true;
                    break;

                case "timerTick":
                    if (data != null) {
                        // time_left defaults to 0 when the key is absent.
                        listener.onTimerTick(JSONUtil.optInt(data, "time_left", 0));
                        handleSuccess = true;
                    }
                    break;

                case "videoPlayerEventChange":
                    if (data != null) {
                        // eventType defaults to 0 when the key is absent.
                        listener.onVideoPlayerEventChange(JSONUtil.optInt(data, "eventType", 0));
                        handleSuccess = true;
                    }
                    break;

                case "showCustomVoiceButton":
                    boolean showCustomVoiceButton = listener.canShowCustomVoiceButton();
                    map = new HashMap<String, Object>();
                    map.put("show_custom_voice_button", showCustomVoiceButton);
                    result = map;
                    handleSuccess = true;
                    break;

                case "showVideoVoiceButton":
                    boolean showVideoVoiceButton = listener.canShowVideoVoiceButton();
                    map = new HashMap<String, Object>();
                    map.put("show_video_voice_button", showVideoVoiceButton);
                    result = map;
                    handleSuccess = true;
                    break;

                case "videoMuteChanged":
                    listener.onVideoMuteChanged(JSONUtil.optInt(data, "volume", 0));
                    handleSuccess = true;
                    break;

                // These method names, and reportDp3 below, leave handleSuccess false, so invoke
                // returns false and the callback is never called.
                case "defaultAdIconOrigin":
                case "voiceButtonOrigin":
                    break;

                case "defaultVolumeButtonPosition":
                    // The listener's map is returned to JS as is, so its keys define the response.
                    result = listener.getDefaultVolumeButtonPosition();
                    handleSuccess = true;
                    break;

                case "defaultAdSymbolPosition":
                    result = listener.getDefaultAdSymbolPosition();
                    handleSuccess = true;
                    break;

                case "showCustomAdIcon":
                    map = new HashMap<String, Object>();
                    map.put("show_custom_ad_icon", listener.canShowCustomAdIcon());
                    result = map;
                    handleSuccess = true;
                    break;

                case "reportDp3":
                    break;

                case "voiceButtonClick":
                    map = new HashMap<String, Object>();
                    map.put("is_video_mute_before_click", listener.handleVoiceButtonClick());
                    result = map;
                    handleSuccess = true;
                    break;

                case "getBottomSafeAreaHeight":
                    map = new HashMap<String, Object>();
                    map.put("bottomSafeAreaHeight", listener.getBottomSafeAreaHeight());
                    result = map;
                    handleSuccess = true;
                    break;

                case "isSupport":
                    map = new HashMap<String, Object>();
                    map.put("isSupport", listener.isSupport(data));
                    result = map;
                    handleSuccess = true;
                    break;
                // The listener is notified, but handleSuccess stays false, so the call returns
                // false and no result reaches the callback.
                case "downgrade":
                    listener.onDowngrade();
                    break;
                case "canShowFreeMode":
                    map = new HashMap<String, Object>();
                    map.put("canShowFreeMode", listener.canShowFreeMode());
                    result = map;
                    handleSuccess = true;
                    break;

                // Unknown methods are answered with FALLBACK_JS_INIT_FAIL and the method name, and
                // invoke returns false.
                default:
                    if (callback != null) {
                        callback.onFailure(FALLBACK_JS_INIT_FAIL, "unknown method: " + method);
                    }
            }

            // For handled actions that build no map (clickAd, skipAd, timerTick,
            // videoPlayerEventChange, videoMuteChanged), result is still null and onResult(null)
            // is sent.
            if (handleSuccess) {
                if (callback != null) {
                    callback.onResult(result);
                }
                return true;
            }
            return false;
        }

    };

    /**
     * JS侧桥接实现
     */
    private final DKMethodHandler mAdCommonMethodHandler = new DKMethodHandler() {

        @Override
        public String getModuleId() {
            return "AdCommon";
        }

        @Override
        public boolean invoke(DKEngine dkEngine, String method, JSONObject data,
                              Callback callback) throws Exception {
            if (TextUtils.isEmpty(method)) {
                return false;
            }
            LogUtil.i(TAG, "js invoke: " + method);

            boolean handleSuccess = false;
            switch (method) {
                // handleSuccess is set before the one-shot check, so every later onRenderFinish
                // call still gets onResult(null), with no listener call or report.
                case "onRenderFinish":
                    handleSuccess = true;
                    // 只进行一次
                    if (!mIsRenderFinish) {
                        // The flag is set before data is checked, so a first call without data
                        // also uses up the single render-finish notification.
                        mIsRenderFinish = true;
                        if (data != null) {
                            // cost is used only for the report; the listener call takes no
                            // arguments.
                            int cost = JSONUtil.optInt(data, "cost", 0);
                            if (mListener != null) {
                                mListener.onRenderFinish();
                            }
                            SplashAdDynamicReporter.reportViewRenderFinish(
                                    mParams != null ? mParams.splashOrder : null, cost);
                        } else {
                            if (callback != null) {
                                callback.onFailure(FALLBACK_ENGINE_INIT_FAIL, "invalid params");
                            }
                        }
                    }
                    break;

                default:
                    if (callback != null) {
                        callback.onFailure(FALLBACK_JS_INIT_FAIL, "unknown method: " + method);
                    }
            }
            if (handleSuccess && callback != null) {
                callback.onResult(null);
            }

            return false;
        }

    };

    /**
     * 资源回收
     */
    public void recycleMosaicEngine() {
        // On the main thread, teardown is moved to a cached background thread; from any other
        // thread it runs inline.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            ServiceManager.getInstance()
                    .getThreadService()
                    .runOnCachedThread(new Runnable() {
                        @Override
                        public void run() {
                            recycleImpl();
                        }
                    });
        } else {
            recycleImpl();
        }
    }

    /**
     * Reads each field once into a local, then destroys the engine, unregisters both method
     * handlers and leaves the event center; any Throwable is logged rather than thrown. The fields
     * are not cleared, so getEngine still returns the destroyed engine.
     */
    private void recycleImpl() {
        try {
            DKMosaicEngine engine = mMosaicEngine;
            if (engine != null) {
                engine.onDestroy();
                engine.unregisterMethodHandler(mSplashMethodHandler);
                engine.unregisterMethodHandler(mAdCommonMethodHandler);
            }
            MosaicEventCenter eventCenter = mMosaicEventCenter;
            if (eventCenter != null) {
                eventCenter.unregisterHandler(this);
            }
        } catch (Throwable throwable) {
            LogUtil.e(TAG, "recycleImpl error : ", throwable);
        }

    }

    @Override
    public void onEvent(MosaicEvent mosaicEvent) {
        DynamicViewBridgeListener listener = mListener;
        if (mosaicEvent == null || listener == null) {
            LogUtil.e(TAG, " onEvent return mosaicEvent == null || listener == null");
            return;
        }

        String eventKey = mosaicEvent.getEventKey();
        switch (eventKey) {
            case "onJsEngineInitFailed":
            case "onJsEvaluateFailed":
            case "onCallJsFunctionFailed":
            case "onInjectPropFailed":
                // 渲染完成后出错按运行时崩溃处理，否则按JS初始化失败降级
                if (mIsRenderFinish) {
                    // After render finish, the listener is told of a runtime JS error and the
                    // reporter gets CRASH_SKIP; before it, the same events are sent as
                    // FALLBACK_JS_INIT_FAIL (-2) through onError.
                    listener.onJSHandlerError();
                    SplashAdDynamicReporter.reportEngineRunError(mParams.splashOrder, CRASH_SKIP);
                } else {
                    listener.onError(FALLBACK_JS_INIT_FAIL);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Null until onInitSuccess has run with a non-null engine.
     */
    public DKMosaicEngine getEngine() {
        return mMosaicEngine;
    }
}
