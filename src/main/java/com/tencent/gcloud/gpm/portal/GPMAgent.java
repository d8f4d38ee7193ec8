/*
 * Acts as the SDK's single entry point: a lazily created singleton that, once initContext has run,
 * holds a list of feature modules (an APM module and a GEM module unless switched off by the
 * disable bit mask) and passes each public call on to them. Most forwarding calls pass two gates
 * first: the agent's own cloud-control strategy must enable the named feature key, and then each
 * module's own strategy must enable it too, otherwise that module is skipped. The module list is
 * filled only inside initContext, so calls made before it loop over an empty list and do nothing,
 * and the context-based getters return -1 or an empty string. Session, device and reporter state
 * reach every module through its constructor.
 */
package com.tencent.gcloud.gpm.portal;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.gcloud.gpm.apm.ApmInfoMgr;
import com.tencent.gcloud.gpm.apm.ApmLocalStrategy;
import com.tencent.gcloud.gpm.apm.ApmModule;
import com.tencent.gcloud.gpm.apm.EngineMetaInfoHandler;
import com.tencent.gcloud.gpm.cloudcontrol.APMCCStrategy;
import com.tencent.gcloud.gpm.cloudcontrol.GPMCCStrategy;
import com.tencent.gcloud.gpm.cloudcontrol.GemCCStrategy;
import com.tencent.gcloud.gpm.gem.GemModule;
import com.tencent.gcloud.gpm.jni.GPMNativeHelper;
import com.tencent.gcloud.gpm.messageobserver.GeneralObserver;
import com.tencent.gcloud.gpm.reporter.RequestImp;
import com.tencent.gcloud.gpm.reporter.TDMReportExecStatusHelper;
import com.tencent.gcloud.gpm.template.CCStrategyTemplate;
import com.tencent.gcloud.gpm.template.GPMModuleTemplate;
import com.tencent.gcloud.gpm.utils.DeviceInfoHelper;
import com.tencent.gcloud.gpm.utils.GPMLogger;
import com.tencent.gcloud.gpm.utils.WeSightConnection;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Public API object; every instance method works on the module list and the context that
 * initContext sets up, so callers normally go through getInstance rather than the public
 * constructor.
 */
public class GPMAgent {

    /**
     * Declared volatile so the double-checked locking in getInstance publishes a fully constructed
     * agent to other threads.
     */
    private static volatile GPMAgent sInstance = null;

    /**
     * Holds the application context, not the one passed to initContext; it stays null until
     * initContext succeeds, and several getters use that null as their "not initialised" test.
     */
    private Context mContext;
    private SessionState mSessionState = null;
    /**
     * Modules in the order initContext adds them: APM first, then GEM. That order decides which
     * module answers calls that return the first result, such as getErrorMsg and the checkDCLS
     * methods.
     */
    private List<GPMModuleTemplate> mSDKKitList;
    private DeviceInfoHelper mDeviceInfoHelper;
    /**
     * Agent-wide cloud-control gate, created in the constructor so feature checks work even before
     * initContext.
     */
    private CCStrategyTemplate mCCStrategy;

    private TDMReportExecStatusHelper mTdmReporterExecStatusHelper;
    /**
     * Set only after a usable context is found, so a call that fails for lack of a context can be
     * retried, but a second successful call is refused with 10001.
     */
    private boolean mIsInitContext = false;

    /**
     * Cache filled by getApplication; once set, later calls skip the reflection lookup.
     */
    private static Application mApplication;

    static {
        // Runs when the class is loaded, so the native library must be loadable before any method
        // here, static or not, can be used; a missing library surfaces as an UnsatisfiedLinkError
        // at first use.
        System.loadLibrary("GPM");
    }

    /**
     * The disable argument of initContext is tested against these ordinals as bit masks:
     * DisableAPM has ordinal 1 (bit 0) and DisableGEM ordinal 2 (bit 1), so disable = 3 turns both
     * off. DisableNone has ordinal 0 and never matches any bit.
     */
    enum GPMComponentDisableOption {
        GPMComponentDisableNone,
        GPMComponentDisableAPM,
        GPMComponentDisableGEM,
    }

    /**
     * Static pass-through to the APM module, usable without an agent instance or initContext.
     */
    public static void startUpFinish() {
        ApmModule.startUpFinish();
    }

    /* -------------------------------- public APIs -------------------------------- */
    public static GPMAgent getInstance() {
        // The first null test skips locking once the instance exists; the second, inside the lock,
        // stops two threads that both saw null from creating two agents.
        if (sInstance == null) {
            synchronized (GPMAgent.class) {
                if (sInstance == null) {
                    sInstance = new GPMAgent();
                }
            }
        }
        return sInstance;
    }

    /**
     * Records the SDK version in a private shared-preferences file under a fixed key, so any code
     * reading that file can see which SDK version is running.
     */
    private void initBuglyShareReport() {
        if (mContext == null) {
            GPMLogger.e("Init Bugly failed");
            return;
        }
        // MODE_PRIVATE keeps the file readable only by this app's own user id.
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("BuglySdkInfos", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            String gpmVer = sharedPreferences.getString("b563002ef4", "N/A");
            // A missing key yields the "N/A" default, which differs from the version, so the value
            // is written on first run and after every version change, and left alone otherwise.
            if (gpmVer == null || gpmVer.equals("N/A") || !gpmVer.equals("8.3.2.2.2.20")) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("b563002ef4", "8.3.2.2.2.20");
                // commit writes synchronously on the calling thread, so initContext blocks until
                // the disk write finishes.
                editor.commit();
            }
        }
    }


   /* -------------------------------- Library's Init and Clean -------------------------------- */

public GPMAgent() {
    // The module list starts empty and is filled only by initContext; the session state is looked
    // up later, in initContext or disableDomCDNDomain.
    mSessionState = null;
    mCCStrategy = new GPMCCStrategy();
    mSDKKitList = new ArrayList<>();
    mTdmReporterExecStatusHelper = TDMReportExecStatusHelper.getInstance();
    mIsInitContext = false;
}

    /**
     * @param
     * @return
     * @brief 获取SDK版本信息
     * @note
     */
    public String getSDKVersion() {
        GPMLogger.v("GetSDKVersion");
        // Returns a fixed string; it matches the value initBuglyShareReport stores, so both must
        // be changed together.
        return "8.3.2.2.2.20";
    }

    /**
     * \if Android-Only
     *
     * @param
     * @return
     * @brief Sync Server Time
     * @note
     * \endif
     */
    public void syncServerTime(long time) {
        GPMLogger.d("syncServerTime");
        // Not gated by cloud control: every module in the list gets the time, and before
        // initContext nothing does.
        for (GPMModuleTemplate moduleTemplate : mSDKKitList)
            moduleTemplate.syncServerTime(time);
    }


    /**
     * \if Android-Only
     *
     * @param
     * @return
     * @brief Use Overseas server
     * @note
     * \endif
     */
    public void disableDomCDNDomain() {
        // Fetches the shared session singleton itself, so this can run before initContext and its
        // setting is seen by the session that initContext later initialises.
        mSessionState = SessionState.getInstance();
        mSessionState.disableDomCDNURL();
        GPMLogger.v("Overseas URL");
    }

    /**
     * 通过反射 ActivityThread 获取 Application
     */
    public static Application getApplication() {
        GPMLogger.e("begin to call get  context");
        // Fallback used by initContext when no context is passed: it reads the hidden
        // ActivityThread through reflection. Each reflection failure is logged and swallowed, so
        // the caller gets null and must check for it.
        if (mApplication == null) {
            try {
                // currentActivityThread is static, hence the null receiver; its result is then
                // used as the receiver of getApplication.
                Class activityThread = Class.forName("android.app.ActivityThread");
                Object thread = activityThread.getMethod("currentActivityThread").invoke(null);
                mApplication = (Application) activityThread.getMethod("getApplication").invoke(thread);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                GPMLogger.e("begin to call get  context " + e.getMessage());
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                GPMLogger.e("begin to call get  context " + e.getMessage());
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                GPMLogger.e("begin to call get  context " + e.getMessage());
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                GPMLogger.e("begin to call get  context " + e.getMessage());
            } catch (InvocationTargetException e) {
                e.printStackTrace();
                GPMLogger.e("begin to call get  context " + e.getMessage());
            }
        }
        // Returns the cached value on later calls, or null if the lookup failed and nothing was
        // cached.
        return mApplication;
    }

    /**
     * Turns on debug and verbose logging in both the Java logger and the native side, so both
     * layers log at the same detail.
     */
    private static void manualOpenVerboseMode() {
        GPMLogger.v("verbose mode");
        GPMLogger.enableDebugMode();
        GPMLogger.enableVerboseMode();

        GPMNativeHelper.enableDebugMode();
        GPMNativeHelper.enableVerboseMode();
    }

    private static void checkVerboseMode() {
        // Second place checked for the verbose-mode marker file; only its existence matters, not
        // its contents.
        File defaultFile = new File("/data/local/tmp/__apmtmode");
        if (defaultFile != null && defaultFile.exists()) {
            manualOpenVerboseMode();
        }
    }

    private void doCheckVerboseMode(Context ctx) {
        // getFileStreamPath resolves the name inside the app's private files directory. A marker
        // there wins; otherwise the shared temp directory is checked.
        File apmtModeFile = ctx.getFileStreamPath("__apmtmode");
        if (apmtModeFile != null && apmtModeFile.exists()) {
            manualOpenVerboseMode();
        } else {
            checkVerboseMode();
        }
    }

    /**
     * \if Android-Only
     *
     * @param context   应用的上下文
     * @param appId     app标识
     * @param channelId 渠道号
     * @param debug     是否为debug,true
     * @param disable   单个功能禁用控制
     * @return 错误码
     * @note 初始化
     * \endif
     */
    public int initContext(Context context, String appId, String channelId, boolean debug, int disable) {
        // Installed before any gate, so even calls rejected below with 10003 or 10001 log through
        // this observer; it is replaced on every call.
        GPMLogger.setLogObserver(new GeneralObserver("GPMOnLog", false));
        // Return codes, in check order: 10003 when cloud control disables INIT, 10001 on a repeat
        // call, 10002 when no context can be found; otherwise the last module's own code.
        if (!mCCStrategy.isFeatureEnabled("INIT")) {
            GPMLogger.e("ignored by cc");
            return 10003;
        }
        if (mIsInitContext) {
            GPMLogger.e("InitContext has benn invoked");
            return 10001;
        }

        // A null context triggers the reflection fallback in getApplication, which may itself
        // return null.
        if (null == context) {
            context = getApplication();
        }

        if (null == context) {
            GPMLogger.e("get Context is null");
            return 10002;
        }
        // Set before the modules are built, so a module that fails in its own initContext still
        // leaves the agent marked as initialised.
        mIsInitContext = true;

        // Storing the application context rather than the passed one keeps this long-lived
        // singleton from holding a shorter-lived Activity.
        mContext = context.getApplicationContext();
        // Runs before any module exists, so verbose logging is already on while the modules
        // initialise.
        doCheckVerboseMode(mContext);
        initBuglyShareReport();

        /* initialize device info */
        mDeviceInfoHelper = new DeviceInfoHelper(mContext, "1.0");

        /* initialize session state */
        mSessionState = SessionState.getInstance();
        // The session is initialised with bundle and version fields read by DeviceInfoHelper, so
        // the device helper must be built first.
        mSessionState.initSessionState(mContext, appId, mDeviceInfoHelper.mBundleId, mDeviceInfoHelper.mAppDistVersion, mDeviceInfoHelper.mAppBuildVersion, channelId, debug);
        // The connection layer gets the universal and per-session ids only after initSessionState,
        // when they exist.
        WeSightConnection.setConnectionUUids(mSessionState.getUniversalSessionId(), mSessionState.getSessionId(), "");

        /* native init */
        if (debug) {
            GPMNativeHelper.enableDebugMode();
        }


        // Stays 0 when no module is added or every module's INIT gate is off.
        int errCode = 0;

        // Example: disable = 2 gives 2 & 1 = 0, so APM is added; disable = 1 gives 1 & 1 = 1, so
        // APM is skipped.
        if ((disable & GPMComponentDisableOption.GPMComponentDisableAPM.ordinal()) == 0) {
            ApmModule apmModule = new ApmModule("APM", appId, new APMCCStrategy(debug, mContext),
                    mTdmReporterExecStatusHelper, mSessionState, mDeviceInfoHelper);
            mSDKKitList.add(apmModule);
        }


        // Example: disable = 1 gives 1 & 2 = 0, so GEM is added; disable = 2 or 3 skips it.
        if ((disable & GPMComponentDisableOption.GPMComponentDisableGEM.ordinal()) == 0) {
            GemModule gemModule = new GemModule("GEM", appId, new GemCCStrategy(),
                    mTdmReporterExecStatusHelper, mSessionState, mDeviceInfoHelper);
            mSDKKitList.add(gemModule);
        }


        // Each module gets the context before its own initContext. errCode is overwritten on each
        // pass, so the returned value is the last initialised module's code, e.g. GEM's when both
        // run.
        for (GPMModuleTemplate moduleTemplate : mSDKKitList) {
            if (moduleTemplate.getCCStrategy().isFeatureEnabled("INIT")) {
                moduleTemplate.setContext(mContext);
                errCode = moduleTemplate.initContext(appId, channelId, debug);
            } else {
                GPMLogger.e("initContext ignored by " + moduleTemplate.getModuleName());
            }
        }

        GPMLogger.w("GPM init finished");
        return errCode;
    }


    /**
     * \if Android-Only
     *
     * @param
     * @return
     * @brief 开启debug模式
     * @note
     * \endif
     */
    public void enableDebugMode() {
        // Pattern shared by the gated forwarders below: the agent-level key must be enabled first,
        // then each module is asked with the same key; a module whose strategy refuses is skipped
        // without stopping the loop.
        if (!mCCStrategy.isFeatureEnabled("ENABLED_DEBUG_MODE")) {
            return;
        }
        for (GPMModuleTemplate moduleTemplate : mSDKKitList) {
            if (moduleTemplate.getCCStrategy().isFeatureEnabled("ENABLED_DEBUG_MODE")) {
                moduleTemplate.enableDebugMode();
            }
        }
    }

    /**
     * \if Android-Only
     *
     * @param ip   服务器IP
     * @param port 服务器端口
     * @brief 设置服务器
     * \endif
     */
    public void setServerInfo(String ip, String port) {
        if (!mCCStrategy.isFeatureEnabled("SET_SERVERINFO")) {
            return;
        }
        for (GPMModuleTemplate moduleTemplate : mSDKKitList) {
            if (moduleTemplate.getCCStrategy().isFeatureEnabled("SET_SERVERINFO")) {
                moduleTemplate.setServerInfo(ip, port);
            }
        }
    }

    /**
     * \if Android-Only
     *
     * @param levelId 关卡id
     * \endif
     */
    public void markLevelLoad(String levelId) {
        if (!mCCStrategy.isFeatureEnabled("MARK_LEVEL_LOAD")) {
            GPMLogger.e("MarkLevelLoad disabled by cc");
            return;
        }

        GPMLogger.v("MarkLevelLoad: " + levelId);
        for (GPMModuleTemplate moduleTemplate : mSDKKitList) {
            if (moduleTemplate.getCCStrategy().isFeatureEnabled("MARK_LEVEL_LOAD")) {
                moduleTemplate.markLevelLoad(levelId);
            } else {
                GPMLogger.e("MarkLevelLoad ignored by " + moduleTemplate.getModuleName());
            }
        }
    }

    /**
     * \if Android-Only
     *
     * @param
     * @return
     * @brief 关闭关卡数据采集
     * @note
     * \endif
     */
    public void markLevelFin() {
        if (!mCCStrategy.isFeatureEnabled("MARK_LEVEL_FIN")) {
            return;
        }

        GPMLogger.v("MarkLevelFin: ");
        for (GPMModuleTemplate moduleTemplate : mSDKKitList) {
            if (moduleTemplate.getCCStrategy().isFeatureEnabled("MARK_LEVEL_FIN")) {
                moduleTemplate.markLevelFin();
            } else {
                GPMLogger.e("markLevelFin ignored by " + moduleTemplate.getModuleName());
            }
        }
    }

    /**
     * \if Android-Only
     *
     * @brief save FPS
     * @param fps       fps
     * @param level     关卡id
     * \endif
     */
    public void saveFps(float fps, int total, int drop, int count, int fps_30, int fps_24, int fps_20, int fps_15, int fps_10, int fps_5, String level) {
        if (!mCCStrategy.isFeatureEnabled("SAVE_FPS")) {
            return;
        }

        GPMLogger.v("SaveFps: " + level);
        for (GPMModuleTemplate moduleTemplate : mSDKKitList) {
            if (moduleTemplate.getCCStrategy().isFeatureEnabled("SAVE_FPS")) {
                moduleTemplate.saveFps(fps, total, drop, count, fps_30, fps_24, fps_20, fps_15, fps_10, fps_5, level);
            } else {
                GPMLogger.w("saveFps ignored by " + moduleTemplate.getModuleName());
            }
        }
    }

    /**
     * \if Android-Only
     *
     * @param gpuinfo
     * @return
     * @brief 上报gpu信息
     * \endif
     */
    public void saveGpuInfo(String gpuinfo) {
        // Gated by the same feature key as markLevelLoad, so switching that key off in cloud
        // control also stops GPU info from being forwarded.
        if (!mCCStrategy.isFeatureEnabled("MARK_LEVEL_LOAD")) {
            return;
        }

        GPMLogger.i("SaveGpuInfo: " + gpuinfo);
        for (GPMModuleTemplate moduleTemplate : mSDKKitList) {
            if (moduleTemplate.getCCStrategy().isFeatureEnabled("MARK_LEVEL_LOAD")) {
                moduleTemplate.saveGpuInfo(gpuinfo);
            } else {
                GPMLogger.i("saveFps ignored by " + moduleTemplate.getModuleName());
            }
        }
    }

    /**
     * \if Android-Only
     *
     * @param openid 用户openid
     * @note 标记玩家数据属性
     * \endif
     */
    public void setOpenId(String openid) {
        if (!mCCStrategy.isFeatureEnabled("SET_OPENID")) {
            return;
        }
        for (GPMModuleTemplate moduleTemplate : mSDKKitList) {
            if (moduleTemplate.getCCStrategy().isFeatureEnabled("SET_OPENID")) {
                moduleTemplate.setOpenId(openid);
            }
        }
    }

    /**
     * \if Android-Only
     *
     * @param quality 画质参数
     * @param fps     帧率参数
     * @note 设置画质和帧率参数
     * \endif
     */
    public void setQulaity(int quality, int fps) {
        if (!mCCStrategy.isFeatureEnabled("SET_QUALITY")) {
            return;
        }

        for (GPMModuleTemplate moduleTemplate : mSDKKitList) {
            if (moduleTemplate.getCCStrategy().isFeatureEnabled("SET_QUALITY")) {
                moduleTemplate.setQulaity(quality, fps);
            } else {
                GPMLogger.d("setQulaity ignored by " + moduleTemplate.getModuleName());

            }
        }
    }

    /**
     * \if Android-Only
     *
     * @param event     事件标识
     * @param paramsMap 自定义参数列表
     * \endif
     */
    public void postEvent(String event, Map<String, String> paramsMap) {
        if (!mCCStrategy.isFeatureEnabled("POST_EVENT")) {
            return;
        }

        for (GPMModuleTemplate moduleTemplate : mSDKKitList) {
            if (moduleTemplate.getCCStrategy().isFeatureEnabled("POST_EVENT")) {
                moduleTemplate.postEvent(event, paramsMap);
            } else {
                GPMLogger.d("postEvent map ignored by " + moduleTemplate.getModuleName());
            }
        }
    }

    public void postEvent(String event, String message) {
        if (!mCCStrategy.isFeatureEnabled("POST_EVENT")) {
            return;
        }
        for (GPMModuleTemplate moduleTemplate : mSDKKitList) {
            if (moduleTemplate.getCCStrategy().isFeatureEnabled("POST_EVENT")) {
                moduleTemplate.postEvent(event, message);
            } else {
                GPMLogger.d("postEvent ss ignored by " + moduleTemplate.getModuleName());
            }
        }
    }


    /**
     * Despite the shared name, this overload calls postDyeingEvent on each module, not postEvent.
     */
    public void postEvent(int eventType, String eventValue) {
        if (!mCCStrategy.isFeatureEnabled("POST_EVENT")) {
            return;
        }
        for (GPMModuleTemplate moduleTemplate : mSDKKitList) {
            if (moduleTemplate.getCCStrategy().isFeatureEnabled("POST_EVENT")) {
                moduleTemplate.postDyeingEvent(eventType, eventValue);
            } else {
                GPMLogger.d("postEvent is ignored by " + moduleTemplate.getModuleName());
            }
        }
    }

    /**
     * 上报过程进度数据
     *
     * @param stepName     标识
     */
    public void postStepEvent(String stepName, int stepStart, int stepFinish, int report, String reportPacket, String cmdid, boolean immediately, boolean setSessionID) {
        if (!mCCStrategy.isFeatureEnabled("POST_STEP_EVENT")) {
            return;
        }

        for (GPMModuleTemplate moduleTemplate : mSDKKitList) {
            if (moduleTemplate.getCCStrategy().isFeatureEnabled("POST_STEP_EVENT")) {
                moduleTemplate.postStepEvent(stepName, stepStart, stepFinish, report, reportPacket, cmdid, immediately, setSessionID);
            } else {
                GPMLogger.d("postStepEvent ignored by " + moduleTemplate.getModuleName());

            }
        }
    }

    public void detectInTimeout() {
        if (!mCCStrategy.isFeatureEnabled("DETECH_IN_TIMEOUT")) {
            return;
        }

        for (GPMModuleTemplate moduleTemplate : mSDKKitList) {
            if (moduleTemplate.getCCStrategy().isFeatureEnabled("DETECH_IN_TIMEOUT")) {
                moduleTemplate.detectInTimeout();
            }
        }
    }

    public void markLevelLoadCompleted() {
        if (!mCCStrategy.isFeatureEnabled("MARK_LEVEL_LOAD_COMPLETED")) {
            return;
        }

        for (GPMModuleTemplate moduleTemplate : mSDKKitList) {
            if (moduleTemplate.getCCStrategy().isFeatureEnabled("MARK_LEVEL_LOAD_COMPLETED")) {
                moduleTemplate.markLevelLoadCompleted();
            } else {
                GPMLogger.e("markLevelLoadCompleted ignored by " + moduleTemplate.getModuleName());

            }
        }
    }

    public void addCustomParamsInGame(Map<String, String> paramsMap) {
        // Both addCustomParamsInGame overloads use the MARK_LEVEL_FIN feature key for the agent
        // gate and the per-module gate.
        if (!mCCStrategy.isFeatureEnabled("MARK_LEVEL_FIN")) {
            return;
        }
        for (GPMModuleTemplate moduleTemplate : mSDKKitList) {
            if (moduleTemplate.getCCStrategy().isFeatureEnabled("MARK_LEVEL_FIN")) {
                moduleTemplate.addCustomParamsInGame(paramsMap);
            } else {
                GPMLogger.e("addCustomParamsInGame ignored by " + moduleTemplate.getModuleName());

            }
        }

    }

    public void addCustomParamsInGame(String params) {
        if (!mCCStrategy.isFeatureEnabled("MARK_LEVEL_FIN")) {
            return;
        }

        for (GPMModuleTemplate moduleTemplate : mSDKKitList) {
            if (moduleTemplate.getCCStrategy().isFeatureEnabled("MARK_LEVEL_FIN")) {
                moduleTemplate.addCustomParamsInGame(params);
            } else {
                GPMLogger.e("addCustomParamsInGame ignored by " + moduleTemplate.getModuleName());

            }
        }

    }

    public void addCustomParamsInStepEvent(String StepName, Map<String, String> paramsMap) {
        if (!mCCStrategy.isFeatureEnabled("POST_STEP_EVENT")) {
            return;
        }

        for (GPMModuleTemplate moduleTemplate : mSDKKitList) {
            if (moduleTemplate.getCCStrategy().isFeatureEnabled("POST_STEP_EVENT")) {
                moduleTemplate.addCustomParamsInStepEvent(StepName, paramsMap);
            } else {
                GPMLogger.e("addCustomParamsInStepEvent ignored by " + moduleTemplate.getModuleName());

            }
        }
    }

    public void addCustomParamsInStepEvent(String StepName, String params) {
        if (!mCCStrategy.isFeatureEnabled("POST_STEP_EVENT")) {
            return;
        }

        for (GPMModuleTemplate moduleTemplate : mSDKKitList) {
            if (moduleTemplate.getCCStrategy().isFeatureEnabled("POST_STEP_EVENT")) {
                moduleTemplate.addCustomParamsInStepEvent(StepName, params);
            } else {
                GPMLogger.e("addCustomParamsInStepEvent ignored by " + moduleTemplate.getModuleName());
            }
        }
    }

    public void postCoordinates(float x, float y, float z, float yaw, float pitch, float roll) {
        if (!mCCStrategy.isFeatureEnabled("POST_TRACK_STATE")) {
            return;
        }

        for (GPMModuleTemplate moduleTemplate : mSDKKitList) {
            if (moduleTemplate.getCCStrategy().isFeatureEnabled("POST_TRACK_STATE")) {
                moduleTemplate.postCoordinates(x, y, z, yaw, pitch, roll);
            } else {
                GPMLogger.d("postCoordinates ignored by " + moduleTemplate.getModuleName());

            }
        }
    }

    /**
     * Returns the result of the first module whose strategy enables the key; later modules are not
     * asked. Returns -1 when the agent gate is off, when the list is empty, or when no module
     * passes.
     */
    public int checkDCLSByQcc(String devSdtLv, String devQcc, String devGpu) {
        if (!mCCStrategy.isFeatureEnabled("CHECK_DECLS_BY_QCC")) {
            return -1;
        }

        for (GPMModuleTemplate moduleTemplate : mSDKKitList) {
            if (moduleTemplate.getCCStrategy().isFeatureEnabled("CHECK_DECLS_BY_QCC")) {
                return moduleTemplate.checkDCLSByQcc(devSdtLv, devQcc, devGpu);
            } else {
                GPMLogger.d("checkDCLSByQcc ignored by " + moduleTemplate.getModuleName());
            }
        }
        return -1;
    }

    public int checkDCLSByString(String profile, String qcc, String cpu, String gpu) {
        // The agent-level key here differs from the per-module key below, so both must be enabled
        // for a module to answer; otherwise -1 is returned.
        if (!mCCStrategy.isFeatureEnabled("FEATURE_CHECK_DECLS_BY_STRING")) {
            return -1;
        }

        for (GPMModuleTemplate moduleTemplate : mSDKKitList) {
            if (moduleTemplate.getCCStrategy().isFeatureEnabled("CHECK_DECLS_BY_QCC")) {
                return moduleTemplate.checkDCLSByString(profile, qcc, cpu, gpu);
            } else {
                GPMLogger.d("checkDCLSByString ignored by " + moduleTemplate.getModuleName());
            }
        }

        return -1;
    }

    /**
     * Same first-match rule as checkDCLSByQcc, with its own feature key.
     */
    public int checkDCLSByQccSync(String devSdtLv, String devQcc, String devGpu) {
        if (!mCCStrategy.isFeatureEnabled("CHECK_DECLS_BY_QCC_SYNC")) {
            return -1;
        }

        for (GPMModuleTemplate moduleTemplate : mSDKKitList) {
            if (moduleTemplate.getCCStrategy().isFeatureEnabled("CHECK_DECLS_BY_QCC_SYNC")) {
                return moduleTemplate.checkDCLSByQccSync(devSdtLv, devQcc, devGpu);
            } else {
                GPMLogger.d("checkDCLSByQccSync ignored by " + moduleTemplate.getModuleName());
            }
        }
        return -1;
    }

    public void postNetLatency(int ping) {
        if (!mCCStrategy.isFeatureEnabled("POST_NETWORK_LATENCY")) {
            return;
        }
        for (GPMModuleTemplate moduleTemplate : mSDKKitList) {
            if (moduleTemplate.getCCStrategy().isFeatureEnabled("POST_NETWORK_LATENCY")) {
                moduleTemplate.postNetLatency(ping);
            } else {
                GPMLogger.d("postNetLatency ignored by " + moduleTemplate.getModuleName());
            }
        }
    }

    public void setDefinedDeviceClass(int cls) {
        if (!mCCStrategy.isFeatureEnabled("DEF_DCLS")) {
            return;
        }

        for (GPMModuleTemplate moduleTemplate : mSDKKitList) {
            if (moduleTemplate.getCCStrategy().isFeatureEnabled("DEF_DCLS")) {
                moduleTemplate.setDefinedDeviceClass(cls);
            }
        }
    }

    /**
     * Not gated by cloud control; every module receives the value.
     */
    public void setTargetFramerate(int cls) {
        for (GPMModuleTemplate moduleTemplate : mSDKKitList) {
            moduleTemplate.setTargetFramerate(cls);
        }
    }

    public void beginExtTag(String tag) {
        if (!mCCStrategy.isFeatureEnabled("EXT_TAG_FUNC")) {
            return;
        }

        for (GPMModuleTemplate moduleTemplate : mSDKKitList) {
            if (moduleTemplate.getCCStrategy().isFeatureEnabled("EXT_TAG_FUNC")) {
                moduleTemplate.beginExtTag(tag);
            } else {
                GPMLogger.d("beginExtTag ignored by " + moduleTemplate.getModuleName());

            }
        }
    }

    public void endExtTag(String tag) {
        if (!mCCStrategy.isFeatureEnabled("EXT_TAG_FUNC")) {
            return;
        }

        for (GPMModuleTemplate moduleTemplate : mSDKKitList) {
            if (moduleTemplate.getCCStrategy().isFeatureEnabled("EXT_TAG_FUNC")) {
                moduleTemplate.endExtTag(tag);
            } else {
                GPMLogger.d("endExtTag ignored by " + moduleTemplate.getModuleName());

            }
        }
    }

    public void beginTag(String tag) {
        if (!mCCStrategy.isFeatureEnabled("TAG_FUNC")) {
            return;
        }

        for (GPMModuleTemplate moduleTemplate : mSDKKitList) {
            if (moduleTemplate.getCCStrategy().isFeatureEnabled("TAG_FUNC")) {
                moduleTemplate.beginTag(tag);
            } else {
                GPMLogger.d("beginTag ignored by " + moduleTemplate.getModuleName());

            }
        }
    }

    public void endTag() {
        if (!mCCStrategy.isFeatureEnabled("TAG_FUNC")) {
            return;
        }

        for (GPMModuleTemplate moduleTemplate : mSDKKitList) {
            if (moduleTemplate.getCCStrategy().isFeatureEnabled("TAG_FUNC")) {
                moduleTemplate.endTag();
            } else {
                GPMLogger.d("endTag ignored by " + moduleTemplate.getModuleName());

            }
        }
    }

    public void setVersionIden(String ver) {
        if (!mCCStrategy.isFeatureEnabled("SET_VERSION_IDEN")) {
            return;
        }

        for (GPMModuleTemplate moduleTemplate : mSDKKitList) {
            if (moduleTemplate.getCCStrategy().isFeatureEnabled("SET_VERSION_IDEN")) {
                moduleTemplate.setVersionIden(ver);
            }
        }
    }

    public void linkStepEventSession(String sessionId) {
        if (!mCCStrategy.isFeatureEnabled("POST_STEP_EVENT")) {
            return;
        }

        for (GPMModuleTemplate moduleTemplate : mSDKKitList) {
            if (moduleTemplate.getCCStrategy().isFeatureEnabled("POST_STEP_EVENT")) {
                moduleTemplate.linkStepEventSession(sessionId);
            } else {
                GPMLogger.d("linkStepEventSession ignored by " + moduleTemplate.getModuleName());

            }
        }
    }

    /**
     * Empty body: calling it has no effect.
     */
    public void initStepEventContext() {

    }

    public void releaseStepEventContext() {

    }

    /**
     * Forwards to every module without any cloud-control check.
     */
    public void enableApmStepEvent() {
        for (GPMModuleTemplate moduleTemplate : mSDKKitList) {
            moduleTemplate.enablePostEventFunc();
        }
    }

    /**
     * With an empty list the loop body never runs, so before initContext errCode 5 yields "unknow
     * error: 5".
     */
    public String getErrorMsg(int errCode) {
        // only the first module is asked
        for (GPMModuleTemplate template : mSDKKitList) {
            return template.getErrorMsg(errCode);
        }

        return "unknow error: " + errCode;
    }

    public void setEngineMetaInfo(int engine_type, String engine_version, int bugly_build_id, String scene_des, String scene_id, String user_id, int max_cpu_core, int memory, int gpu_mem, int resolution_height, int resolution_width) {
        EngineMetaInfoHandler.EngineType engine = EngineMetaInfoHandler.EngineType.UnKnow;
        // Maps the caller's integer code: 1 becomes Unity, 2 becomes Unreal, and any other value,
        // including 0 or a negative, stays UnKnow.
        if (engine_type == 1) {
            engine = EngineMetaInfoHandler.EngineType.Unity;
        } else if (engine_type == 2) {
            engine = EngineMetaInfoHandler.EngineType.Unreal;
        }

        // Works through static EngineMetaInfoHandler calls, so it does not depend on initContext
        // or the module list.
        EngineMetaInfoHandler.getEngineMetaInfo();
        EngineMetaInfoHandler.setEngineMetaInfo(engine, engine_version, bugly_build_id, scene_des, scene_id, user_id, max_cpu_core, memory, gpu_mem, resolution_height, resolution_width);
    }

    public int getDiskStorageAvailableSizeInKiB() {
        // -1 means not initialised; -2 means reading the storage size threw, for example when the
        // right-hand value is null or not a Long.
        if (mContext == null) {
            return -1;
        }

        try {
            // The right-hand element of the returned pair is cast to Long and narrowed to int
            // before the shift.
            int availableUsrDisk = ((Long) DeviceInfoHelper.getInternalFlashSz(mContext).getRight()).intValue();
            // The shift by 10 multiplies by 1024, e.g. 2048 becomes 2097152.
            int free_disk_kib = availableUsrDisk << 10;
            GPMLogger.d("FreeDisk size: " + free_disk_kib);
            return free_disk_kib;

        } catch (Exception e) {

            GPMLogger.e("getDiskStorageAvailableSizeInKiB: " + e.getMessage());
            return -2;
        }
    }

    public int getApmInfo(int type, boolean isrefresh) {
        if (mContext == null) {
            return -1;
        }

        // Needs only the stored context, not the module list; type and refresh flag go to the info
        // manager unchanged.
        return ApmInfoMgr.getInstance().getInfo(mContext, type, isrefresh);
    }

    public String getSDKDefinedDeviceID() {
        if (mContext == null) {
            return "";
        }
        // The universal session id serves as the SDK-defined device id; the empty string before
        // initContext comes from the mContext check above.
        SessionState sessionState = SessionState.getInstance();
        return sessionState.getUniversalSessionId();
    }

    public void scanWifiInfo() {
        for (GPMModuleTemplate moduleTemplate : mSDKKitList) {
            moduleTemplate.ScanWifiInfo();
        }
    }

    public void TraceRoute(String host) {
        for (GPMModuleTemplate moduleTemplate : mSDKKitList) {
            moduleTemplate.TraceRoute(host);
        }
    }

    public void SetLocalStrategy(int type, boolean enabled) {
        // Only the kMain strategy type also switches automatic scene ending on or off in every
        // module; every type, kMain included, is then stored in the local strategy below.
        if (type == ApmLocalStrategy.StrategyType.kMain.ordinal()) {
            for (GPMModuleTemplate moduleTemplate : mSDKKitList) {
                moduleTemplate.AutoEndScene(enabled);
            }
        }
        ApmLocalStrategy.getInstance().SetLocalStrategy(type, enabled);
    }

    /**
     * Static, so the upload URL can be set before the agent is created or initialised.
     */
    public static void SetPerfSightUploadURL(String url) {
        RequestImp.SetUploadURL(url);
    }

    /**
     * Called per frame; not gated by cloud control, so its cost is one loop over the module list.
     */
    public void PostFrame() {
        for (GPMModuleTemplate moduleTemplate : mSDKKitList) {
            moduleTemplate.PostFrame();
        }
    }

    /**
     * markLevelPause and markLevelContinue forward to every module without cloud-control checks,
     * so their pairing with markLevelLoad and markLevelFin is not enforced here.
     */
    public void markLevelPause() {
        for (GPMModuleTemplate moduleTemplate : mSDKKitList) {
            moduleTemplate.markLevelPause();
        }
    }

    public void markLevelContinue() {
        for (GPMModuleTemplate moduleTemplate : mSDKKitList) {
            moduleTemplate.markLevelContinue();
        }
    }

}
