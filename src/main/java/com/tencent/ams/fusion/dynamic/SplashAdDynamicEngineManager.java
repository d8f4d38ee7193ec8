/*
 * Keeps one shared engine for dynamic splash rendering. preWarmMosaicEngine starts asynchronous
 * creation, reports each stage's timing through SplashAdDynamicReporter, and stores the finished
 * engine in mEngineCache. init chains the two steps: if an engine is already cached,
 * getMosaicEngine hands it over at once; otherwise the creation listener later delivers the result
 * on the same InitCallback. mStartShowTimeMillis is set at each creation attempt and is the base
 * the reporter uses for every costTime.
 */
package com.tencent.ams.fusion.dynamic;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.tencent.ams.dsdk.core.mosaic.DKMosaicEngine;
import com.tencent.ams.dsdk.core.mosaic.OnCreateMosaicEngineListener;
import com.tencent.ams.fusion.utils.BlockingItem;
import com.tencent.ams.fusion.utils.LogUtil;
import com.tencent.ams.mosaic.MosaicConfig;
import com.tencent.ams.mosaic.utils.DebugUtils;

import java.util.HashMap;
import java.util.Map;

public class SplashAdDynamicEngineManager {

    private static final String TAG = "FusionDynamicManager";

    public static final String MODULE_ID = "GDTTangramSplash-mosaic";

    private static final SplashAdDynamicEngineManager sInstance = new SplashAdDynamicEngineManager();

    /**
     * Filled by onEngineInitialized; a non-null peek() is what makes later warm-ups skip creation
     * and return true.
     */
    private final BlockingItem<DKMosaicEngine> mEngineCache = new BlockingItem<>();

    /**
     * Wall-clock start of the latest creation attempt. It stays 0 until the first warm-up that
     * finds no cached engine, and it is reset even when that attempt then fails its argument
     * check.
     */
    private long mStartShowTimeMillis;

    int ENGINE_GET_FAILED_ERROR_NOT_PRE_WARM_CREATE_TIMEOUT =  100;

    int ENGINE_GET_FAILED_ERROR_NOT_READY =  101;

    int ENGINE_GET_FAILED_ERROR =  102;

    int CONFIG_CLOSED_ERROR = 103;

    private SplashAdDynamicEngineManager() {
    }

    public static SplashAdDynamicEngineManager getInstance() {
        return sInstance;
    }

    /**
     * Example: the first call finds no cached engine, so preWarmMosaicEngine returns false and the
     * result arrives through the listener. A later call finds the cached engine, gets true, and
     * getMosaicEngine passes it to the callback.
     */
    public void init(Context context, InitCallback initCallback) {
        boolean preWarmSuccess = preWarmMosaicEngine(context, initCallback);
        if (preWarmSuccess) {
            getMosaicEngine(initCallback);
        }
    }

    /**
     * 预热Mosaic引擎
     * 已有预热好的引擎时不再创建
     *
     * @return true意味着引擎不需要继续创建，可以直接获取使用了。引擎创建是异步的，开始创建或参数无效时返回false
     */
    public boolean preWarmMosaicEngine(Context context, InitCallback initCallback) {
        // This check comes before the timestamp and argument checks, so a cached engine returns
        // true even when context or initCallback is null.
        if (mEngineCache.peek() != null) {
            LogUtil.i(TAG, "preWarmMosaicEngine cancel: exist a warmed engine");
            return true;
        }

        mStartShowTimeMillis = System.currentTimeMillis();
        LogUtil.i(TAG, "preWarmMosaicEngine start");
        // Both arguments are required: context goes to createEngine, and the listener calls
        // initCallback with no null checks.
        if (context == null || initCallback == null) {
            if (initCallback != null) {
                initCallback.onInitFailed(ENGINE_GET_FAILED_ERROR);
            }
            return false;
        }
        // SplashAdDynamicConfig is read here once per creation, so later changes take effect only
        // at the next creation.
        DebugUtils.getInstance().setDebugIpAddress(SplashAdDynamicConfig.getIpAddress());
        final DKMosaicEngine dkMosaicEngine = new DKMosaicEngine();
        Map<String, String> dkEngineInfo = new HashMap<>();

        MosaicConfig.getInstance().setDebugJs(SplashAdDynamicConfig.isIsDebugJs());
        MosaicConfig.getInstance().setDebugTemplate(SplashAdDynamicConfig.isIsDebugTemplate());
        dkEngineInfo.put("PKAN", TextUtils.isEmpty(SplashAdDynamicConfig.getAppName()) ? MODULE_ID : SplashAdDynamicConfig.getAppName());
        dkEngineInfo.put("PKAT", "3");
        // HashMap allows null values, so with debug mode off the key is still present, mapped to
        // null.
        dkEngineInfo.put("PKIDM", SplashAdDynamicConfig.isIsDebugMode() ? "1" : null);
        dkMosaicEngine.createEngine(context, dkEngineInfo, new OnCreateMosaicEngineListener() {
            // Set by onWillCreateEngine and onSoLoadStart, respectively, as the bases for the
            // elapsedRealtime durations computed below.
            long startTime;
            long soLoadStartTime;

            @Override
            public void onSoLoadStart() {
                LogUtil.i(TAG, "preWarmMosaicEngine - onSoLoadStart");
                soLoadStartTime = SystemClock.elapsedRealtime();
                SplashAdDynamicReporter.reportSoLoadStart();
            }

            @Override
            public void onSoLoadSuccess(int threadType) {
                LogUtil.i(TAG, "preWarmMosaicEngine - onSoLoadSuccess :" + threadType);
                SplashAdDynamicReporter.reportSoLoadFinish(true, threadType, SystemClock.elapsedRealtime() - soLoadStartTime);
            }

            @Override
            public void onSoLoadFailed(int threadType) {
                LogUtil.i(TAG, "preWarmMosaicEngine - onSoLoadFailed :" + threadType);
                SplashAdDynamicReporter.reportSoLoadFinish(false, threadType, SystemClock.elapsedRealtime() - soLoadStartTime);
                // Here the callback receives the thread type as its error value.
                initCallback.onInitFailed(threadType);
            }

            @Override
            public void onWillCreateEngine() {
                LogUtil.i(TAG, "preWarmMosaicEngine - onWillCreateEngine");
                startTime = SystemClock.elapsedRealtime();
                SplashAdDynamicReporter.reportEngineInitStart();
            }

            @Override
            public void onEngineInitializeError(int errorCode) {
                LogUtil.w(TAG, "preWarmMosaicEngine - onEngineInitializeError: " + errorCode);
                SplashAdDynamicReporter.reportEngineInitFailed(errorCode, SystemClock.elapsedRealtime() - startTime);
                initCallback.onInitFailed(errorCode);
            }

            @Override
            public void onEngineInitialized() {
                LogUtil.i(TAG, "preWarmMosaicEngine - onEngineInitialized cost: "
                        + (SystemClock.elapsedRealtime() - startTime) + "ms");
                // The engine is cached before the callback runs, so a warm-up started from inside
                // onInitSuccess already sees it and skips creation.
                mEngineCache.put(dkMosaicEngine);
                initCallback.onInitSuccess(dkMosaicEngine);
                SplashAdDynamicReporter.reportEngineInitSuccess(SystemClock.elapsedRealtime() - startTime);
            }
        });
        // Creation has only been started; false tells init not to read the cache yet.
        return false;
    }

    /**
     * @param initCallback 取到引擎时在onInitSuccess回调返回引擎对象，否则回调onInitFailed
     */
    private void getMosaicEngine(InitCallback initCallback) {
        LogUtil.i(TAG, "getMosaicEngine");
        if (initCallback == null) {
            LogUtil.e(TAG, "getMosaicEngine error initCallback == null");
            return;
        }
        DKMosaicEngine engine = null;
        try {
            // An interrupt leaves engine null, and so does a null result from take(); both are
            // reported as ENGINE_GET_FAILED_ERROR_NOT_READY.
            engine = mEngineCache.take();
        } catch (InterruptedException ignored) {
        }
        if (engine != null) {
            initCallback.onInitSuccess(engine);
        } else {
            initCallback.onInitFailed(ENGINE_GET_FAILED_ERROR_NOT_READY);
        }
    }

    /**
     * onInitFailed的error代表错误码，例如：
     *                       ENGINE_GET_FAILED_ERROR_NOT_READY：没有取到已创建好的引擎.
     *                       ENGINE_GET_FAILED_ERROR：参数无效，引擎无法创建.
     */
    public interface InitCallback {
        void onInitSuccess(DKMosaicEngine engine);

        void onInitFailed(int error);
    }

    /**
     * Returns zero before any creation attempt, so the reporter's cost times then equal the
     * current epoch milliseconds.
     */
    public long getStartShowTimeMillis() {
        return mStartShowTimeMillis;
    }
}
