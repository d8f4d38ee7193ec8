/*
 * Runs the Java side of a performance-monitoring module. initContext builds its helpers once and
 * checks the cloud-control strategy; after that, each gated public call passes validCheck before
 * it forwards scene, tag, event or setting data to GPMNativeHelper. A scene runs in this order:
 * markLevelLoad, an optional markLevelLoadCompleted, any pauses and tags, then markLevelFin. The
 * fields mCurrentSceneName, mIsLevelLoaded, mScenePause, mTagStack and sBackwardStartIdx tie those
 * calls together. The user id and the last app version persist across runs in the "apm_cfg" shared
 * preferences, and a static semaphore makes the static startUpFinish wait for a successful
 * initContext before it posts the startup time.
 */
package com.tencent.gcloud.gpm.apm;

import android.app.ActivityManager;
import android.app.ApplicationExitInfo;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.SystemClock;

import com.tencent.gcloud.gpm.apm.app.AppFrameRate;
import com.tencent.gcloud.gpm.cloudcontrol.APMCCStrategy;
import com.tencent.gcloud.gpm.jni.GPMNativeHelper;
import com.tencent.gcloud.gpm.matrix.backtrace.Backtrace;
import com.tencent.gcloud.gpm.portal.SessionState;
import com.tencent.gcloud.gpm.qcc.QccAgent;
import com.tencent.gcloud.gpm.receiver.ReceiverMgr;
import com.tencent.gcloud.gpm.reporter.RequestCosImp;
import com.tencent.gcloud.gpm.reporter.RequestImp;
import com.tencent.gcloud.gpm.reporter.TDMReportExecStatusHelper;
import com.tencent.gcloud.gpm.service.ServiceAgent;
import com.tencent.gcloud.gpm.stepevent.StepEventPortal;
import com.tencent.gcloud.gpm.template.CCStrategyTemplate;
import com.tencent.gcloud.gpm.template.GPMModuleTemplate;
import com.tencent.gcloud.gpm.utils.ActivityHelper;
import com.tencent.gcloud.gpm.utils.DeviceInfoHelper;
import com.tencent.gcloud.gpm.utils.FileUtil;
import com.tencent.gcloud.gpm.utils.GPMLogger;
import com.tencent.gcloud.gpm.utils.WeSightConnection;
import com.tencent.gcloud.gpm.wifi.WifiScanner;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Stack;
import java.util.UUID;
import java.util.concurrent.Semaphore;

public class ApmModule extends GPMModuleTemplate {
    /**
     * Cap on open beginTag entries: with 8 names on mTagStack, a further beginTag is refused until
     * endTag pops one.
     */
    private final static int MAX_TAG_SIZE = 8;

    private String mOpenId = null;

    private APMCCStrategy mAPMCCStrategy = null;

    /**
     * Starts with zero permits, so the worker thread of startUpFinish blocks in acquire until
     * initContext releases one. It is static because startUpFinish is static and may run before
     * any instance exists.
     */
    private static Semaphore mInitSem =  new Semaphore(0);
    /**
     * Written by initContext just before the semaphore release, so the startup thread reads this
     * launch's value after acquire returns.
     */
    private static boolean sIsFirstLaunch = false;
    /**
     * Next scene index. Each new scene copies it into sBackwardStartIdx and then increments it, so
     * the first scene gets 30000 and the second 30001.
     */
    private int sForwardStartIdx = 30000;
    /**
     * Index of the current scene. Every levelControl call made for that scene passes it, including
     * the completion, finish and tag calls.
     */
    private int sBackwardStartIdx = 30000;
    /**
     * Null means no scene is active. markLevelFin sets it back to null, and most scene and tag
     * calls refuse to run while it is null.
     */
    private String mCurrentSceneName = null;
    private boolean mIsLevelLoaded = false;
    private boolean mIsLevelFin = false;
    private int mFusionQuality = 0;
    private QccAgent mQccAgent = null;
    private boolean mIsGpuInfoNativeSet = false;

    /**
     * Names of open beginTag calls, newest on top. Each markLevelLoad that passes validCheck
     * clears it, so tags never carry over into a new scene.
     */
    private Stack<String> mTagStack = new Stack<>();
    private Routine mRoutine = null;
    private ReceiverMgr mReceiverMgr = null;
    private TrimMemMgr mTrimMemMgr = null;
    private StepEventPortal mStepPortal = null;

    /**
     * True only once initContext reaches its success path. validCheck, enablePostEventFunc and
     * TraceRoute refuse to work until then.
     */
    private boolean mApmModelInit = false;
    /**
     * Set by the first initContext call whatever its outcome, so every later call returns -1.
     */
    private boolean mApmModelDuplicateInit = false;
    private boolean mBuglySet = false;
    /**
     * Server timestamp and the local time in seconds taken at the same moment. Both are stored by
     * syncServerTime and passed to native code together.
     */
    private long mSyncServerTime = 0;
    private long mSyncLocalTime = 0;

    public ApmModule(String appId, String appKey, CCStrategyTemplate CCStrategyTemplate, TDMReportExecStatusHelper TDMReportExecStatusHelper, SessionState sessionState, DeviceInfoHelper deviceInfoHelper) {
        super(appId, appKey, CCStrategyTemplate, TDMReportExecStatusHelper, sessionState, deviceInfoHelper);
    }

    private ServiceAgent mServiceAgent = new ServiceAgent();
    private long mSceneLoadTimestamp = 0;
    private int mSceneLoadTime = 0;
    private WifiScanner mWifiScanner = null;
    private VirtualDisplayListener mDisplayListener = null;
    private String mCrashSightDeviceId = "";

    /**
     * Opening with MODE_PRIVATE creates the private file, or truncates an existing one, and
     * closing it at once leaves it empty. I/O failures are only printed, so init goes on.
     */
    private void preCreateFile() {

        FileOutputStream tagFos = null;
        try {
            tagFos = mContext.openFileOutput("tri_init", Context.MODE_PRIVATE);
            if (tagFos != null) {
                tagFos.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only runs when FEATURE_EXIT_INFO is enabled and the device is on API 30 or higher. It asks
     * for at most one historical exit record for this package (pid 0 matches any process) and logs
     * its reason, status, PSS, RSS and timestamp. Every exception is dropped, so init never fails
     * here.
     */
    private void PostExitReason() {
        if (!mAPMCCStrategy.isFeatureEnabled("FEATURE_EXIT_INFO")) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
        {
            try {
                ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
                if (activityManager == null) {
                    return;
                }
                List<ApplicationExitInfo> exitInfoList = activityManager.getHistoricalProcessExitReasons(mDeviceInfoHelper.mBundleId, 0, 1);
                if (exitInfoList != null && exitInfoList.size() == 1) {
                    ApplicationExitInfo exitInfo = exitInfoList.get(0);
                    if (exitInfo != null) {
                        GPMLogger.d("ExitReason " + exitInfo.getReason() + " " + exitInfo.getStatus() + " " + (int) exitInfo.getPss() + " " + (int) exitInfo.getRss() + " " + exitInfo.getTimestamp());
                    }
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Gate shared by the public calls. It checks, in this order: a strategy exists, init
     * succeeded, cloud control enables featureKey, and the local switch is on. It returns false at
     * the first failure and logs the calling function's name.
     */
    private boolean validCheck(String funcName, String featureKey){
        if (mAPMCCStrategy == null) {
            GPMLogger.e("funcname: " + funcName + " cc is null");
            return false;
        }


        if (!mApmModelInit) {
            GPMLogger.e("APM module inited failed");
            return false;
        }

        if (!mAPMCCStrategy.isFeatureEnabled(featureKey)) {
            GPMLogger.v("funcname: " + funcName + " disabled by qcc");
            return false;
        }

        // Checked last, so the local switch can stop the module at run time even when cloud
        // control allows the feature.
        if(!ApmLocalStrategy.getInstance().IsPerfSightEnable())
        {
            GPMLogger.w("APM module stop");
            return false;
        }

        return true;
    }

    /**
     * Needs only a finished init, not a feature flag, before it turns on step events in the
     * strategy.
     */
    @Override
    public void enablePostEventFunc() {
        if (!mApmModelInit) {
            GPMLogger.e("APM module inited failed");
            return;
        }

        if (mAPMCCStrategy == null) {
            return;
        }

        mAPMCCStrategy.enableApmStepEvent();
    }

    @Override
    public void PostFrame() {

    }

    @Override
    public void postEvent(String name, Map<String, String> params) {
    }

    @Override
    public void postDyeingEvent(int eventId, String content) {
        if (!validCheck("postDyeingEvent", "POST_EVENT")) {
            return;
        }

        // Blank text and the literal "NA" are sent as no content: "  " and "NA" both reach native
        // code as null, and null stays null.
        if (content != null && (content.trim().length() == 0 || "NA".equals(content))) {
            content = null;
        }

        GPMNativeHelper.postEvent(eventId, content);
    }

    /**
     * Writes a fixed value under a fixed key of another shared-preferences file whenever the
     * stored value differs. mBuglySet only becomes true after a write, so if the value already
     * matched, the check runs again on a later call.
     */
    private void buglyShare() {
        if (mContext == null) {
            return;
        }
        if (!mBuglySet) {
            SharedPreferences buglySp = mContext.getSharedPreferences(
                    "BuglySdkInfos", Context.MODE_PRIVATE);
            if (null != buglySp) {
                String value = buglySp.getString("b563002ef4", "N/A");
                if (value == null || value.equals("N/A") || !value.equals("8.3.2.2.2.20")) {
                    SharedPreferences.Editor buglyEditor = buglySp.edit();
                    buglyEditor.putString("b563002ef4", "8.3.2.2.2.20");
                    buglyEditor.commit();
                    mBuglySet = true;
                }
            }
        }
    }

    /**
     * With an id already set, it stores it under "apm_user_name". Without one, it loads the stored
     * id, falling back to "APM_HN" on first run, and hands it to native code. Afterwards mOpenId
     * is non-null whenever the preferences could be read.
     */
    private void initCachedOpenId() {
        if (mOpenId != null) {
            SharedPreferences cachedOpenId = mContext.getSharedPreferences("apm_cfg", 0);
            if (null != cachedOpenId) {
                SharedPreferences.Editor buglyEditor = cachedOpenId.edit();
                if (buglyEditor != null) {
                    buglyEditor.putString("apm_user_name", mOpenId);
                    buglyEditor.commit();
                }
            }
        }

        if (mOpenId == null) {
            SharedPreferences cachedOpenId = mContext.getSharedPreferences("apm_cfg", 0);
            if (null != cachedOpenId) {
                String value = cachedOpenId.getString("apm_user_name", "APM_HN");
                GPMLogger.d("retrive last login name : " + value);
                mOpenId = value;
                if (mOpenId != null) {
                    GPMNativeHelper.setOpenId(mOpenId);
                }
            }
        }
    }

    @Override
    public void syncServerTime(long ts) {
        mSyncServerTime = ts;
        // Local time in whole seconds: a currentTimeMillis of 12345678 gives 12345.
        mSyncLocalTime = System.currentTimeMillis() / 1000;
        GPMNativeHelper.syncServerTime(mSyncServerTime, mSyncLocalTime, 1);
    }

    @Override
    public int initContext(String appId, String openId, boolean openDebug) {

        if (mApmModelDuplicateInit) {
            return -1;
        }

        buglyShare();
        // Set before any failure return, so a second call returns -1 even when the first one
        // returned 10003.
        mApmModelDuplicateInit = true;

        // 初始化QCC
        if (mQccAgent == null) {
            // Built before any cloud-control check, so the checkDCLS calls have an agent even when
            // init later fails.
            mQccAgent = new QccAgent(mContext, appId, mDeviceInfoHelper);
        }

        if (openDebug) {
            enableDebugMode();
        }

        preCreateFile();

        // 初始化GFX显卡供应商信息
        EngineMetaInfoHandler.GpuInfo gpuInfo = EngineMetaInfoHandler.getGpuInfo(mContext, true);
        try {
            GPMNativeHelper.nativeSetGfxInfo(gpuInfo.getVendor(), gpuInfo.getRender(), gpuInfo.getVersion());
        } catch (Exception e) {
            GPMLogger.e("NativeSetGfxInfo Error");
        }

        // mAPMCCStrategy is only assigned when the template is an APMCCStrategy, and the lines
        // below dereference it without a null check.
        if (mCCStrategyTemplate instanceof APMCCStrategy) {
            mAPMCCStrategy = (APMCCStrategy) mCCStrategyTemplate;
        }

        if (DeviceInfoHelper.isArch86() && !mAPMCCStrategy.isFeatureEnabled("X86_OPEN_COLLECT")) {
            GPMLogger.e("x86 collection disabled by cc");
            return 10003;
        }

        // 获取CrashSight的设备id
        GetCSDeviceId();

        // The launch message goes out on its own thread before the module and INIT checks, so it
        // is sent even when init later returns 10003. A failure inside the thread is only logged.
        if (mAPMCCStrategy.isFeatureEnabled("LAUNCH_MSG")) {
            Runnable sendbootMsgTask = new Runnable() {
                @Override
                public void run() {
                    try {
                        Random rnd = new Random();
                        GPMNativeHelper.packetAndSendByTDM("apm_startup", 0, 0, 0, "NA", (Integer) NetworkUtil.getNetworkState(mContext).getLeft(), System.currentTimeMillis(), 0, rnd.nextInt(), mSessionState.getSessionId(),
                                mCrashSightDeviceId, mSessionState.getUniversalSessionId(), "NA");
                    } catch (Exception e) {
                        GPMLogger.e("SendbootMsg error: " + e.getMessage());
                    }

                }
            };
            Thread bootMsg = new Thread(sendbootMsgTask);
            bootMsg.setName("APM-startupThread");
            bootMsg.start();

        }

        if (!mAPMCCStrategy.checkModuleEnabled()) {
            GPMLogger.e("disabled by CC Strategy, init failed");
            return 10003;
        }

        if (!mAPMCCStrategy.isFeatureEnabled("INIT")) {
            GPMLogger.e("init disabled by CC strategy, init failed");
            return 10003;
        }

        GPMLogger.v("APM SDK VERSION: 833");

        FileUtil.cleanSpace(mContext);

        // Runs before RequestImp.initOnce, which receives mOpenId, so the cached or default id is
        // in place by then.
        initCachedOpenId();

        RequestImp.initOnce(mContext, mAppId, mOpenId, mDeviceInfoHelper);
        RequestCosImp.initOnce(mContext);

        // Baseline for the 30-hour server-info refresh that markLevelLoad performs.
        mInitTimeInMills = System.currentTimeMillis();

        if (mReceiverMgr == null) {
            mReceiverMgr = new ReceiverMgr();
            mReceiverMgr.registerStatusReceiver(mContext);
        }

        if (mRoutine == null) {
            mRoutine = new Routine(mContext, mAPMCCStrategy, mDeviceInfoHelper.mBrand);
        }

        if (mTrimMemMgr == null) {
            mTrimMemMgr = new TrimMemMgr(mContext, mAPMCCStrategy);
        }

        if (mWifiScanner == null) {
            mWifiScanner = new WifiScanner(mContext, mAPMCCStrategy);
        }

        if (mDisplayListener == null) {
            mDisplayListener = new VirtualDisplayListener(mContext, mAPMCCStrategy);
        }

        // 记录游戏当前前台的Activity
        GPMNativeHelper.setGameActivity(ActivityHelper.getCurrentActivityName());

        // LifeCycleMgr passes activity status changes to all five helpers in this list, so each of
        // them must already be built here.
        List<ActivityStatusChangedInterface> activityStatusChangedInterfaceList = new ArrayList<>();
        activityStatusChangedInterfaceList.add(mRoutine);
        activityStatusChangedInterfaceList.add(mReceiverMgr);
        activityStatusChangedInterfaceList.add(mTrimMemMgr);
        activityStatusChangedInterfaceList.add(mWifiScanner);
        activityStatusChangedInterfaceList.add(mDisplayListener);
        LifeCycleMgr.registerLifeCycle(mContext, activityStatusChangedInterfaceList);

        mRoutine.start();

        GPMNativeHelper.startNativeMonitoring();

        // The backtrace library is optional. Catching Throwable also covers the
        // UnsatisfiedLinkError raised when the library is missing, and init continues without it.
        if (mAPMCCStrategy.isFeatureEnabled("TRACE_THREAD")) {
            try {
                GPMLogger.i("init with backtrace");
                System.loadLibrary("ApmBacktrace");

                Backtrace.instance().configure(mContext.getApplicationContext()).commit();

            } catch (Throwable e) {
                GPMLogger.i("failed to find backtrace lib");
            }
        }

        GPMLogger.i("PerfSight INIT SUCCESSED");
        // From here on, validCheck can pass.
        mApmModelInit = true;

        // Computed before the release: a Semaphore release happens-before the matching acquire, so
        // the startup thread sees this value.
        sIsFirstLaunch = checkFirstLaunch();

        // The only release, reached only on the success path. Because initContext can succeed just
        // once, the startup thread gets at most one permit per process.
        mInitSem.release();

        //创建服务拉起
        mServiceAgent.init(mContext, mAPMCCStrategy);

        //记录上次进程退出原因
        PostExitReason();

        return 0;
    }

    /**
     * Compares "distVersion#buildVersion", such as "1.2.0#45", with the stored string. The default
     * "N/A" makes a fresh install return true, and so does an upgrade to "1.2.1#46". The current
     * string is always written back, so the next launch of the same version returns false.
     */
    private boolean checkFirstLaunch() {
        boolean ret = false;
        String currentVersion = mDeviceInfoHelper.mAppDistVersion + "#" + mDeviceInfoHelper.mAppBuildVersion;
        String lastVersion = "";
        if (null != mContext){
            SharedPreferences cachedVersion = mContext.getSharedPreferences("apm_cfg", 0);
            if (null != cachedVersion) {
                String value = cachedVersion.getString("apm_version_check", "N/A");
                ret = !value.equals(currentVersion) ;
                lastVersion = value;
                SharedPreferences.Editor buglyEditor = cachedVersion.edit();
                if (buglyEditor != null) {
                    buglyEditor.putString("apm_version_check", currentVersion);
                    buglyEditor.commit();
                }

            }
        }

        GPMLogger.d("currentVersion :" + currentVersion + " " + lastVersion + " " + ret);
        return ret;
    }

    @Override
    public void enableDebugMode() {
        GPMLogger.enableDebugMode();
        GPMNativeHelper.enableDebugMode();
    }



    /**
     * Only queries while the id is empty, so the calls from initContext and from each
     * markLevelLoad stop asking once a non-empty id arrives. Native code gets the id only when it
     * is non-empty.
     */
    private void GetCSDeviceId(){
        if(mCrashSightDeviceId.isEmpty()){
            mCrashSightDeviceId = WeSightConnection.GetCSDeviceId();
            if(!mCrashSightDeviceId.isEmpty()){
                GPMNativeHelper.SetCsDeviceId(mCrashSightDeviceId);
            }
        }

    }

    @Override
    public void markLevelLoad(String sceneName) {

        UUID sceneUUID;

        if (!validCheck("markLevelLoad", "MARK_LEVEL_LOAD")) {
            return;
        }

        // A new UUID is made and handed to WeSightConnection for each call that passes validCheck,
        // before the same-name filter below, so this happens for filtered repeats too.
        sceneUUID = UUID.randomUUID();

        WeSightConnection.setConnectionUUids(mSessionState.getUniversalSessionId(), mSessionState.getSessionId(), sceneUUID.toString());

        GetCSDeviceId();

        if (mTagStack != null) {
            mTagStack.clear();
        }

        // Runs once per module, on the first scene after init; initContext read the GPU info with
        // true, this call uses false.
        if (!mIsGpuInfoNativeSet) {
            EngineMetaInfoHandler.GpuInfo gpuInfo = EngineMetaInfoHandler.getGpuInfo(mContext, false);
            GPMNativeHelper.nativeSetGfxInfo(gpuInfo.getVendor(), gpuInfo.getRender(), gpuInfo.getVersion());
            GPMLogger.d(gpuInfo.getVendor() + " " + gpuInfo.getRender() + "  " + gpuInfo.getVersion());

            // SDK 29 is Android 10. Only Qualcomm GPUs on Android 10 or later reset the
            // QUALCOMM_GFX feature, which then decides whether Routine collects EGL PSS.
            boolean isAndroid10 = Build.VERSION.SDK_INT >= 29;
            boolean isQualcomm = "qualcomm".equalsIgnoreCase(gpuInfo.getVendor());
            mAPMCCStrategy.resetEnabledQualcommGfx(isAndroid10 && isQualcomm);
            mRoutine.setEglPssEnable(mAPMCCStrategy.isFeatureEnabled("QUALCOMM_GFX"));

            mIsGpuInfoNativeSet = true;
        }

        // A new scene starts when none is open, when the name differs, or after a finish. Loading
        // the open scene's own name again lands in the else branch.
        if (mCurrentSceneName == null || !sceneName.equals(mCurrentSceneName) || mIsLevelFin) {
            // 30 * 3600 * 1000 = 108,000,000 ms, which is 30 hours and fits in an int. The
            // server-info refresh runs on its own thread, so scene loading is not delayed.
            if (System.currentTimeMillis() - mInitTimeInMills > 30 * 3600 * 1000) {
                mInitTimeInMills = System.currentTimeMillis();
                GPMLogger.d("re-connect server info");
                (new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    RequestImp.reportNetWorkByPerfSight(false);
                                } catch (Exception e) {
                                    GPMLogger.e("get server info failed: " + e.getMessage());
                                }
                            }
                        })
                ).start();
            }
            // markLevelFin closes the previous scene with its old index before the new name and
            // index are assigned below.
            if (mCurrentSceneName != null) {
                markLevelFin();
                GPMLogger.dispatch(0, "markLevelLoad without markLevelFin: " + sceneName + " , auto markLevelFin");
            }
            // An empty name is replaced by "A_DEF_NULL_", so the current scene name is never an
            // empty string.
            mCurrentSceneName = sceneName.length() == 0 ? "A_DEF_NULL_" : sceneName;
            mIsLevelLoaded = false;
            mIsLevelFin = false;
            // Example: with sForwardStartIdx at 30000, this scene uses 30000 and the next one will
            // use 30001.
            sBackwardStartIdx = sForwardStartIdx++;

            String mainActivity = ActivityHelper.getCurrentActivityName();
            GPMLogger.d(" main activity :" + mainActivity);
            GPMNativeHelper.setGameActivity(mainActivity);

            // Code 1 together with the current quality and UUID opens the scene. Later calls for
            // this scene pass 2, 3, 11, 13, 15 or 16 with the same index.
            GPMNativeHelper.levelControl(sBackwardStartIdx, 1, mFusionQuality, mCurrentSceneName, sceneUUID.toString());

            if (mAPMCCStrategy != null && mAPMCCStrategy.isFeatureEnabled("LOW_MEM_STATE_REPORT")) {
                GPMNativeHelper.readLowMemInfoMmap();
            }

            GPMLogger.i("MarkLevelLoad, Level : " + mCurrentSceneName);

            if (mRoutine != null) {
                mRoutine.markLevel();
            }

            // Start time that markLevelLoadCompleted subtracts to get the load time.
            mSceneLoadTimestamp = System.currentTimeMillis();

            GPMLogger.dispatch(0, "markLevelLoad: " + mCurrentSceneName);


        } else {
            GPMLogger.e("MarkLevelLoad: scene name is the same, sceneName : " + mCurrentSceneName);
            GPMLogger.dispatch(-1, "markLevelLoad repeated: " + sceneName + ", filtered");
        }


    }

    /**
     * Accepted once per scene. It is refused while the scene is paused, when no scene is open, or
     * when this scene has already completed.
     */
    @Override
    public void markLevelLoadCompleted() {
        if (!validCheck("markLevelLoadCompleted", "MARK_LEVEL_LOAD_COMPLETED")) {
            return;
        }
        
        if (mScenePause) {
            GPMLogger.w("markLevelLoadCompleted ERROR, scene is suspended");
            return;
        }

        if (mCurrentSceneName == null)
        {
            GPMLogger.e("MarkLevelloadCompleted:  no current scene marked");
            if (GPMLogger.isDebugMode()) {
                GPMLogger.dispatch(-1, "MarkLevelloadCompleted:  no current scene marked");
            }
            return;
        }

        if (mIsLevelLoaded)
        {
            GPMLogger.e("MarkLevelloadCompleted:  the current level is loaded, " + mCurrentSceneName);

            if (GPMLogger.isDebugMode()) {
                GPMLogger.dispatch(-1, "MarkLevelloadCompleted:  the current level is loaded, " + mCurrentSceneName);
            }
            return;
        }

        mIsLevelLoaded = true;

        GPMNativeHelper.levelControl(sBackwardStartIdx, 2, 0, mCurrentSceneName, "");

        // Elapsed milliseconds cast to int: a load marked at 1000 and completed at 3500 gives
        // 2500.
        mSceneLoadTime = (int)(System.currentTimeMillis() - mSceneLoadTimestamp);

        GPMLogger.i("scene loaded time: "  + mCurrentSceneName + " " + mSceneLoadTime);

        if (GPMLogger.isDebugMode()) {
            GPMLogger.dispatch(0, "MarkLevelloadCompleted:  " + mCurrentSceneName);
        }
    }

    /**
     * Closes the open scene: it resumes a paused scene, sends levelControl code 3, clears
     * mCurrentSceneName and tells Routine. markLevelLoad and AutoEndScene also call it.
     */
    @Override
    public void markLevelFin() {

        if (!validCheck("markLevelFin", "MARK_LEVEL_FIN")) {
            return;
        }

        if (mCurrentSceneName == null) {
            GPMLogger.e("markLevelFin, no scene marked");
            GPMLogger.dispatch(-1, "markLevelFin, no scene marked");
            return;
        }
        
        // Resumes a paused scene first, so Routine and native code get postPause(2) before the
        // finish record.
        if (mScenePause) {
            markLevelContinue();
        }

        mIsLevelFin = true;
        mIsLevelLoaded = false;

        GPMNativeHelper.levelControl(sBackwardStartIdx, 3, 0, mCurrentSceneName, "");

        GPMLogger.i("markLevelFin, Level : " + mCurrentSceneName);
        // The name is kept for the final dispatch message because mCurrentSceneName is cleared
        // next.
        String preSceneName = mCurrentSceneName;
        mCurrentSceneName = null;

        if (mRoutine != null) {
            mRoutine.markLevelFin();
        }

        GPMLogger.dispatch(0, "markLevelFin, sceneName: " + preSceneName);
    }

    @Override
    public void setOpenId(String openId) {
        if (openId == null)
        {
            return;
        }
        mOpenId = openId;

        if (null != mContext) {
            SharedPreferences cachedOpenId = mContext.getSharedPreferences("apm_cfg", 0);
            if (null != cachedOpenId) {
                SharedPreferences.Editor buglyEditor = cachedOpenId.edit();
                if (buglyEditor != null) {
                    buglyEditor.putString("apm_user_name", mOpenId);
                    buglyEditor.commit();
                }
            }
        }

        GPMNativeHelper.setOpenId(openId);

        if (GPMLogger.isDebugMode()) {
            GPMLogger.dispatch(0, "setOpenId: " + openId);
        }
    }

    @Override
    public void setQulaity(int fusionQuality, int t) {
        // Stored so the next markLevelLoad can pass it with levelControl code 1.
        mFusionQuality = fusionQuality;
        GPMNativeHelper.setQuality(fusionQuality, t);
    }

    @Override
    public void setServerInfo(String host, String port) {

    }

    @Override
    public void postStepEvent(String stepName, int stepId, int stepIdx, int stepCnt, String sessionId, String traceId, boolean ignoreSwitchState, boolean actualTime) {

        if (!validCheck("postStepEvent", "POST_STEP_EVENT")) {
            return;
        }

        if(mStepPortal == null) {
            mStepPortal =  new StepEventPortal(mContext, mSessionState);
        }

        mStepPortal.postStepEvent(stepName, stepId, stepIdx, stepCnt, sessionId, traceId);
    }

    @Override
    public void linkStepEventSession(String sessionId) {

        if (!validCheck("linkStepEventSession", "POST_STEP_EVENT")) {
            return;
        }

        if(mStepPortal == null) {
            mStepPortal =  new StepEventPortal(mContext, mSessionState);
        }

        if(mStepPortal != null) {
            mStepPortal.linkSession(sessionId);
        }else
        {
            GPMLogger.e("linkStepEventSession error, portal is null");
        }
    }

    @Override
    public void postCoordinates(float x, float y, float z, float Pitch, float Yaw, float Roll) {

        if (!validCheck("postCoordinates", "POST_TRACK_STATE")) {
            return;
        }

        GPMNativeHelper.postCoordinates(x, y, z, Pitch, Yaw, Roll);
    }

    @Override
    public String getErrorMsg(int err) {
        String ret = "";
        switch (err) {
            case 0:
            {
                break;
            }
            case 100:
            {
                ret = "MarkLevelLoad, AppId is null";
                break;
            }
            case 101:
            {
                ret = "MarkLevelLoad, context is null";
                break;
            }
            case 102:
            {
                ret = "MarkLevelLoad, SceneName is null";
                break;
            }
            case 103:
            {
                ret = "MarkLevelLoad, CC disabled";
                break;
            }
            case 104:
            {
                ret = "MarkLevelLoad, Same scene name";
                break;
            }
            case 110:
            {
                ret = "MarkLevelLoadCompleted, AppId is null";
                break;
            }
            case 111:
            {
                ret = "MarkLevelLoadCompleted, apm disabled";
                break;
            }
            case 112:
            {
                ret = "MarkLevelloadCompleted, no scene set";
                break;
            }
            case 113:
            {
                ret = "MarkLevelloadCompleted, current level is loaded";
                break;
            }
            case 120:
            {
                ret = "MarkLevelFin, appid is null";
                break;
            }
            case 121:
            {
                ret = "MarkLevelFin, apm disabled";
                break;
            }
            case 122:
            {
                ret = "MarkLevelFin, no scene set";
                break;
            }
            case 123:
            {
                ret = "MarkLevelFin, context is null";
                break;
            }
            case 130:
            {
                ret = "InitContext, init more than once";
                break;
            }
            case 131:
            {
                ret = "InitContext, context is null";
                break;
            }
            case 132:
            {
                ret = "InitContext, CC disabled";
                break;
            }
            case 133:
            {
                ret = "InitContext, exception occurred";
                break;
            }
            default:
            {
                ret = "unknown error: " + err;
                break;
            }
        }
        return ret;
    }

    @Override
    public int checkDCLSByString(String spilitType, String spilitTag, String className, String param)
    {

        if (!validCheck("checkDCLSByString", "DEF_DCLS")) {
            return -1;
        }

        if (mQccAgent == null) {
            return -1;
        }

        return mQccAgent.checkDCLSByString(spilitType, spilitTag, className, param);
    }

    @Override
    public int checkDCLSByQcc(String spilitType, String spilitTag, String  className)
    {
        if (!validCheck("checkDCLSByQcc", "DEF_DCLS")) {
            return -1;
        }

        if (mQccAgent == null) {
            return -1;
        }

        return mQccAgent.checkDCLSByQcc(spilitType, spilitTag, className);
    }

    @Override
    public int checkDCLSByQccSync(String spilitType, String spilitTag, String className)
    {
        if (!validCheck("checkDCLSByQccSync", "DEF_DCLS")) {
            return -1;
        }

        if (mQccAgent == null) {
            return -1;
        }

        return mQccAgent.checkDCLSByQccSync(spilitType, spilitTag, className);
    }

    @Override
    public void setTargetFramerate(int framerateLevel)
    {
        GPMNativeHelper.setTargetFramerate(framerateLevel);
    }


    @Override
    public void setDefinedDeviceClass(int definedDeviceClass) {
        GPMNativeHelper.setDeviceClass(definedDeviceClass);
    }


    @Override
    public void beginExtTag(String TagName)
    {

        if (!validCheck("beginExtTag", "EXT_TAG_FUNC")) {
            return;
        }

        if (mCurrentSceneName == null) {
            GPMLogger.e("beginExtTag error, there's no scene been marked");
            return;
        }

        if (mScenePause) {
            GPMLogger.w("beginExtTag ERROR, scene is suspended");
            return;
        }

        if(TagName == null) {
            GPMLogger.e("AddTag ERROR, TagName is null");
            return;
        }

        GPMNativeHelper.levelControl(sBackwardStartIdx, 15, 0, TagName, "");

        GPMLogger.i("beginExtTag: " + TagName + " in Level " + mCurrentSceneName);
    }

    @Override
    public void endExtTag(String TagName)
    {

        if (!validCheck("endExtTag", "EXT_TAG_FUNC")) {
            return;
        }

        if (mCurrentSceneName == null) {
            GPMLogger.e("endExtTag error, there's no scene been marked");
            return;
        }

        if (mScenePause) {
            GPMLogger.w("endExtTag ERROR, scene is suspended");
            return;
        }

        if(TagName == null) {
            GPMLogger.e("endExtTag ERROR, TagName is null");
            return;
        }

        GPMNativeHelper.levelControl(sBackwardStartIdx, 16, 0, TagName, "");

        if (GPMLogger.isDebugMode()) {
            GPMLogger.dispatch(0, "endTag");
        }
    }

    @Override
    public void beginTag(String TagName)
    {
        if (!validCheck("beginTag", "TAG_FUNC")) {
            return;
        }
        if (mCurrentSceneName == null) {
            GPMLogger.e("AddTag ERROR, no current scene marked");

            if (GPMLogger.isDebugMode()) {
                GPMLogger.dispatch(-1, "beginTagError, no scene marked");
            }
            return;
        }

        if (mScenePause) {
            GPMLogger.w("beginTag ERROR, scene is suspended");
            return;
        }

        if(TagName == null) {
            GPMLogger.e("AddTag ERROR, TagName is null");
            return;
        }

        if (mTagStack.size() >= MAX_TAG_SIZE) {
            GPMLogger.e("AddTag ERROR, reaches max limit 8, return");
            if (GPMLogger.isDebugMode()) {
                GPMLogger.dispatch(-1, "AddTag ERROR, reaches max limit 8");
            }
            return;
        }

        // Only the top of the stack is compared: after "A" and "B", another "B" is rejected, but
        // "A" is accepted.
        if (mTagStack.size() != 0 && mTagStack.peek().equals(TagName)) {
            GPMLogger.e("AddTag ERROR, equals the last TagName : " + TagName);
            if (GPMLogger.isDebugMode()) {
                GPMLogger.dispatch(-1, "AddTag ERROR, equals the last TagName : " + TagName);
            }
            return;
        }

        mTagStack.push(TagName);

        GPMNativeHelper.levelControl(sBackwardStartIdx, 11, 0, TagName, "");

        GPMLogger.i("BeginTag: " + TagName + " in Level " + mCurrentSceneName);
        if (GPMLogger.isDebugMode()) {
            GPMLogger.dispatch(0, "BeginTag: " + TagName);
        }
    }

    @Override
    public void endTag()
    {
        String preTag;

        if (!validCheck("endTag", "TAG_FUNC")) {
            return;
        }

        if (mTagStack.size() == 0) {
            GPMLogger.e("EndTag ERROR, there's no tag marked");
            if (GPMLogger.isDebugMode()) {
                GPMLogger.dispatch(-1, "EndTag ERROR, there's no tag marked");
            }
            return;
        }

        if (mScenePause) {
            GPMLogger.w("EndTag ERROR, scene is suspended");
            return;
        }

        preTag = mTagStack.pop();


        GPMNativeHelper.levelControl(sBackwardStartIdx, 13, 0, preTag, "");

        if (GPMLogger.isDebugMode()) {
            GPMLogger.dispatch(0, "endTag");
        }
    }

    @Override
    public void setVersionIden(String versionName)
    {
        if (null == versionName || versionName.isEmpty()) {
            GPMLogger.e("VersionName is NULL or is empty");
        }

        GPMNativeHelper.setRevisedVersion(versionName);
    }

    private long mInitTimeInMills = 0;

    private static long mStartUpTIme = 0;
    /**
     * Only the first call counts: it records elapsedRealtime, which is non-zero, so later calls
     * return at once. The worker reads the process start time on API levels above N and otherwise
     * posts 0, then waits for initContext's semaphore release before posting.
     */
    public static void startUpFinish() {
        if (mStartUpTIme != 0) {
            return;
        }

        mStartUpTIme = SystemClock.elapsedRealtime();

        Runnable startUpTimeTask = new Runnable() {
            @Override
            public void run() {
                try {
                    long processBootTime = 0;
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
                        processBootTime = android.os.Process.getStartElapsedRealtime();
                    }

                    // 等待initContext完成后再上报启动耗时
                    mInitSem.acquire();
                    GPMNativeHelper.postStartUpTime(mStartUpTIme, processBootTime, sIsFirstLaunch);
                } catch (Exception e) {
                    GPMLogger.e("post startUpTime error: " + e.getMessage());
                }

            }
        };
        Thread startUpThread = new Thread(startUpTimeTask);
        startUpThread.setName("APM-startUpFinishThread");
        startUpThread.start();

    }

    @Override
    public void ScanWifiInfo() {
        if(mWifiScanner != null) {
            mWifiScanner.ScanWifi();
        }
    }

    @Override
    public void TraceRoute(String dst) {
        if (!mApmModelInit) {
            GPMLogger.e("APM module inited failed");
            return;
        }
        GPMNativeHelper.traceRoute(dst);
    }

    @Override
    public void AutoEndScene( boolean isApiSetSceneName) {

        if (!isApiSetSceneName) {
            if (mCurrentSceneName != null) {
                markLevelFin();
            }
        }
    }

    @Override
    public void markLevelPause() {

        if (!validCheck("markLevelPause", "TAG_FUNC")) {
            return;
        }

        if (mCurrentSceneName == null) {
            GPMLogger.e("markLevelPause ERROR, no current scene marked");
            return;
        }
        
        if (mScenePause) {
            return;
        }

        mScenePause = true;
        if (mRoutine != null) {
            mRoutine.markLevelPause();
        }
        GPMNativeHelper.postPause(1);
    }

    @Override
    public void  markLevelContinue() {

        if (!validCheck("markLevelContinue", "TAG_FUNC")) {
            return;
        }

        if (mCurrentSceneName == null) {
            GPMLogger.e("markLevelContinue ERROR, no current scene marked");
            return;
        }
        
        if (!mScenePause) {
            return;
        }

        mScenePause = false;
        if (mRoutine != null) {
            mRoutine.markLevelContinue();
        }
        GPMNativeHelper.postPause(2);
    }

    /**
     * While true, load completion, both kinds of tag calls and a new pause are refused.
     * markLevelFin clears it through markLevelContinue.
     */
    private boolean mScenePause = false;
    private AppFrameRate mAppFrameRate = null;


}
