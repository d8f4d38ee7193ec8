/*
 * Collects telemetry for a game: login steps, custom events, per-level frame-rate summaries and
 * network speed tests. initContext builds a report helper, a single "gem-work" handler thread,
 * system listeners and the login, call and speed-test components. After that, most public calls
 * check state on the caller's thread and post the real work to that thread. markLevelLoad and
 * markLevelFin share the volatile mGameCollector; before a collector is ended, collectFpsSync
 * summarises the samples from Routine into it. JSON-string overloads flatten their input into a
 * string map and delegate to the map versions, and persistent values live in the "tri_cfg" shared
 * preferences.
 */
package com.tencent.gcloud.gpm.gem;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;

import com.tencent.gcloud.gpm.apm.Routine;
import com.tencent.gcloud.gpm.gem.base.lifecycle.ActivityLifecycleCallbacksWrapper;
import com.tencent.gcloud.gpm.gem.base.lifecycle.ActivityLifecycleDetector;
import com.tencent.gcloud.gpm.gem.base.report.GemReportHelper;
import com.tencent.gcloud.gpm.gem.base.sys.BatteryListener;
import com.tencent.gcloud.gpm.gem.base.sys.DevicesInfo;
import com.tencent.gcloud.gpm.gem.base.sys.Hardware;
import com.tencent.gcloud.gpm.gem.base.sys.NetworkUtils;
import com.tencent.gcloud.gpm.gem.base.sys.SystemInfo;
import com.tencent.gcloud.gpm.gem.base.utils.AppInfoHelper;
import com.tencent.gcloud.gpm.gem.base.utils.CollectionCompat;
import com.tencent.gcloud.gpm.gem.core.call.CallRecorder;
import com.tencent.gcloud.gpm.gem.core.connect.ConnectivityTester;
import com.tencent.gcloud.gpm.gem.core.game.ControllerInfo;
import com.tencent.gcloud.gpm.gem.core.game.GameCollector;
import com.tencent.gcloud.gpm.gem.core.login.LoginEventRecorder;
import com.tencent.gcloud.gpm.gem.core.speed.SpeedTestManager;
import com.tencent.gcloud.gpm.portal.SessionState;
import com.tencent.gcloud.gpm.reporter.TDMReportExecStatusHelper;
import com.tencent.gcloud.gpm.template.CCStrategyTemplate;
import com.tencent.gcloud.gpm.template.GPMModuleTemplate;
import com.tencent.gcloud.gpm.utils.DeviceInfoHelper;
import com.tencent.gcloud.gpm.utils.GPMLogger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class GemModule extends GPMModuleTemplate {

    /**
     * Makes the setup in initContext run once. It is set before any setup step runs, so a later
     * call returns 10001 even if the first setup threw.
     */
    private AtomicBoolean mIsInitialized = new AtomicBoolean(false) ;
    /**
     * Runs on the "gem-work" thread and stays null until initContext creates it; while null,
     * postSafeInWorkHandler drops every task and the step-event methods return early.
     */
    private Handler mWorkHandler = null ;
    private GemReportHelper mGemReportHelper = null ;
    /**
     * Cached open id, set by setOpenId or loaded lazily by getOpenId.
     */
    private String mOpenId = null ;

    /**
     * Captured by setServerInfo and handed to each GameCollector built later in markLevelLoad; a
     * collector that is already running keeps the values it was built with.
     */
    private String mZoneId = null ;
    private String mRoomIp = null ;

    /**
     * Read from the cc key "login" in init4Biz. When false, postStepEvent and
     * addCustomParamsInStepEvent dispatch code 0 and record nothing.
     */
    private boolean mLoginSwitch = true ;

    // 呼叫记录器
    private CallRecorder mCallRecorder = null ;

    // 是否正在探测
    private AtomicBoolean mIsTimeOutDetecting = new AtomicBoolean(false) ;

    // 游戏采集器
    private volatile GameCollector mGameCollector = null ;

    public GemModule(String channelId, String gameId, CCStrategyTemplate ccStrategy, TDMReportExecStatusHelper tdmReportExecStatusHelper, SessionState sessionState, DeviceInfoHelper deviceInfoHelper) {
        super(channelId, gameId, ccStrategy, tdmReportExecStatusHelper, sessionState, deviceInfoHelper);
    }

    @Override
    public int initContext(String loginIdentifier, String loginType, boolean enableTdmRep) {
        try {
            if (mContext == null) {
                return 10002 ;
            }
            if (enableTdmRep) {
                enableDebugMode();
            }
            if (mIsInitialized.get()) {
                return 10001 ;
            }
            mIsInitialized.set(true);

            mGemReportHelper = new GemReportHelper(enableTdmRep, this);
            // The creation time is read, or stored on first use, before the init event is
            // reported, because that event carries it.
            int createTimeInSec = getCreateTimeSec();
            mGemReportHelper.reportInitEvent(createTimeInSec, enableTdmRep);

            // The worker thread must exist before init4Biz, which posts tasks to mWorkHandler and
            // passes it to LoginEventRecorder and CallRecorder.
            HandlerThread ht = new HandlerThread("gem-work");
            ht.start();
            mWorkHandler = new Handler(ht.getLooper());

            init4SysInfo();

            // The detector is installed before the callback below is registered on it.
            ActivityLifecycleDetector.install(mContext);

            init4Biz();

            // Stops the battery listener started in init4SysInfo whenever any activity is
            // destroyed.
            ActivityLifecycleDetector.registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacksWrapper(){
                @Override
                public void onActivityDestroyed(Activity activity) {
                    super.onActivityDestroyed(activity);
                    BatteryListener.stopBatteryListener();
                }
            });

            return 0 ;
        }catch (Exception e){
            return 10004 ;
        }
    }

    @Override
    public void enableDebugMode() {
        GPMLogger.enableDebugMode();
        GPMLogger.setLogObserver(this.mLogActionObserver);
    }

    @Override
    public void setServerInfo(String zoneid, String roomid) {
        mZoneId = zoneid ;
        mRoomIp = roomid ;
    }

    @Override
    public void markLevelLoad(final String sceneId) {
        // 首先结束上一场游戏, 避免意外没有调用markLevelFin导致未结束的游戏
        markLevelFin();

        // 确保已经初始化了
        if (null == mContext || null == mGemReportHelper) {
            // Reports code -1 for the "Start" action, then logs, when initContext has not
            // completed.
            GPMLogger.dispatch(-1, "Start");
            GPMLogger.w("[GemModule] markLevelLoad: null == mContext || null == mGemReportHelper") ;
            return ;
        }

        // 异步开始采集
        postSafeInWorkHandler(new Runnable() {
            @Override
            public void run() {
                // 结束尚未结束的上一场游戏(其创建可能晚于调用方线程上的markLevelFin检查)
                if (null != mGameCollector) {
                    collectFpsSync();
                    mGameCollector.endCollect();
                    mGameCollector = null;
                }
                // The collector is created and ended only inside worker tasks, so these steps run
                // in the order they were posted.
                mGameCollector = new GameCollector(mContext, mCCStrategyTemplate, mDeviceInfoHelper, mGemReportHelper, sceneId, mZoneId, mRoomIp);
                mGameCollector.startCollect(mFpsActionObserver);
            }
        });

    }

    private void collectFpsSync() {
        // Any Throwable is swallowed so that callers go on to endCollect even when the summary
        // fails.
        try {
            GameCollector gc = mGameCollector ;
            if (null == gc) {
                GPMLogger.w( "[GemModule] collectFpsSync: null == mGameCollector") ;
                return ;
            }

            ControllerInfo controllerInfo = gc.getControllerInfo() ;
            // Each entry is one frame-rate sample. The loop below derives the average, maximum,
            // minimum, band counts and drop counts from these samples.
            List<Float> mFrames = Routine.getFpsList();
            int size = mFrames.size();
            if (size == 0 || null == controllerInfo) { // 没有安装routine ,controllerInfo 也可能为空
                GPMLogger.w( "frames buffer is zero");
                return;
            }

            float total = 0;
            float max = 0;
            // Starts far above any real frame rate so that the first sample becomes the minimum.
            float min = 10000000;
            StringBuilder fpsdots = new StringBuilder();
            int ttimes = mFrames.size();
            int htimes = 0;
            int ltimes = 0;
            int custimes = 0;
            int lfps1times = 0;
            int lfps2times = 0;
            int lfps3times = 0;
            // The -1 start means the first sample has no predecessor; a sample of zero or less
            // also skips the drop checks for the sample after it.
            float lastFrame = -1;
            for (float fps : mFrames) {
                total += fps;
                if (min > fps) {
                    min = fps;
                }
                if (max < fps) {
                    max = fps;
                }
                // Each sample falls in at most one band, the first threshold it is below. Example:
                // with lfps1=20, lfps2=30 and lfps3=50, samples 60, 48 and 45 give lfps3times=2
                // and the other two counts 0.
                if (fps < controllerInfo.lfps1) {
                    lfps1times++;
                } else if (fps < controllerInfo.lfps2) {
                    lfps2times++;
                } else if (fps < controllerInfo.lfps3) {
                    lfps3times++;
                }

                fpsdots.append(fps + ",");
                // A fall of more than 10 from the previous sample counts as htimes. A fall above 4
                // and up to 10 counts as ltimes. Example: 60 then 48 (-12) is htimes, 48 then 45
                // (-3) is neither, and a fall of exactly 4 is neither.
                if (lastFrame > 0) {
                    if (fps - lastFrame < -10) {
                        htimes++;
                    } else if (fps - lastFrame >= -10 && fps - lastFrame < -4) {
                        ltimes++;
                    }
                    // Counts any change at or below the fcntx0 threshold. With fcntx0=-5, the -12
                    // step above counts and the -3 step does not.
                    if ((fps - lastFrame) <= controllerInfo.fcntx0) {
                        custimes++;
                    }
                }
                lastFrame = fps;
            }
            // The earlier return guarantees a non-zero size. The average uses float division and
            // max/min are cut to int. The samples 60, 48, 45 give avg 51, max 60, min 45, ttimes 3
            // and fpsdots "60.0,48.0,45.0,".
            saveFpsSync(total / mFrames.size(), (int) max, (int) min, ttimes, htimes, ltimes, custimes, lfps1times, lfps2times, lfps3times, fpsdots.toString());
        } catch (Throwable e) {

        }
    }

    private void saveFpsSync(float avg, int max, int min, int ttimes, int htimes, int ltimes, int custimes, int numOfLfps1, int numOfLfps2, int numOfLfps3, String fpsdots) {
        try {
            // Reads the volatile field once, so the null check and the call use the same
            // collector.
            GameCollector gc = mGameCollector ;
            if (null != gc) {
                gc.saveGSDKFps(avg, max, min, ttimes, htimes, ltimes, custimes, numOfLfps1, numOfLfps2, numOfLfps3, fpsdots);
            }
        } catch (Throwable e) {

        }
    }

    @Override
    public void markLevelFin() {
        if (null == mGameCollector) {
            GPMLogger.dispatch(-1, "End");
            GPMLogger.w("[GemModule] markLevelFin: null == mGameCollector") ;
            return ;
        }
        postSafeInWorkHandler(new Runnable() {
            @Override
            public void run() {
                // 防止二次调用markLevelFin
                if (null != mGameCollector) {
                    collectFpsSync();
                    mGameCollector.endCollect();
                    mGameCollector = null;
                }
            }
        });

    }

    @Override
    public void saveFps(final float avg, final int max, final int min, final int ttimes, final int htimes, final int ltimes, final int custimes, final int numOfLfps1, final int numOfLfps2, final int numOfLfps3, final String fpsdots) {
        if (null == mGameCollector) {
            GPMLogger.dispatch(-1, "saveFps");
            GPMLogger.w("[GemModule] saveFps: null == mGameCollector") ;
            return ;
        }
        postSafeInWorkHandler(new Runnable() {
            @Override
            public void run() {
                saveFpsSync(avg, max, min, ttimes, htimes, ltimes, custimes, numOfLfps1, numOfLfps2, numOfLfps3, fpsdots);
            }
        });
    }

    @Override
    public void saveGpuInfo(final String gpu_model) {
        if (null == mGameCollector) {
            GPMLogger.dispatch(-1, "saveGpuInfo");
            GPMLogger.w("[GemModule] saveGpuInfo: null == mGameCollector") ;
            return ;
        }
        postSafeInWorkHandler(new Runnable() {
            @Override
            public void run() {
                GameCollector gc = mGameCollector ;
                if (null != gc) {
                    gc.saveGSDKGpuInfo(gpu_model);
                }
            }
        });

    }

    @Override
    public void setQulaity(int first, int second) {

    }


    @Override
    public void setOpenId(String openId) {

        mOpenId = openId ;

        if (null == mContext) {
            GPMLogger.w("[GemModule] setOpenId: null == mContext") ;
            return ;
        }

        SharedPreferences sp = mContext.getSharedPreferences("tri_cfg", Context.MODE_PRIVATE);
        sp.edit().putString("openid", openId).apply();
    }

    @Override
    public String getErrorMsg(int resultCode) {

        switch (resultCode){
            case 10002 :
                return "context is null" ;
            case 10001:
                return "duplicate init" ;
            case 10003:
                return "disabled by cc" ;
            default:
                return "unknown: " + resultCode;
        }
    }

    @Override
    public void postEvent(String eventName, Map<String, String> params) {
        if (null == mContext || null == mGemReportHelper) {
            GPMLogger.w("[GemModule] setOpenId: null == mContext || null == mGemReportHelper") ;
            GPMLogger.dispatch(-1, "ReportEvent");
            return ;
        }

        if (null == params) {
            // A null map is replaced with a new one sized for the two added fields.
            params = CollectionCompat.createMap(2);
        }

        // 需要补充的字段列表: xg ldns
        Map<String,String> finalParams = params ;
        finalParams.put("xg", DevicesInfo.getNetworkName(mContext));
        finalParams.put("ldns", NetworkUtils.getLocalDnsServers(mContext));

        mGemReportHelper.reportEvent(eventName, finalParams);
    }

    @Override
    public void postEvent(String eventName, String jsonParams) {
        try {
            JSONObject jsonObj = new JSONObject(jsonParams) ;

            Map<String, String> map = new HashMap<String, String>() ;
            Iterator<String> keys = jsonObj.keys() ;
            while (keys.hasNext()){
                String key = keys.next() ;
                map.put(key, String.valueOf(jsonObj.get(key))) ;
            }

            postEvent(eventName, map);
        }catch (Throwable e){
            GPMLogger.w("[GemModule] postEvent parse json failed") ;
        }
    }

    @Override
    public void addCustomParamsInStepEvent(final String prefix,
                                           final Map<String, String> params) {
        if (mWorkHandler == null || null == params){
            GPMLogger.w("[GemModule] addCustomParamsInStepEvent: null == mWorkHandler || null == eventParams") ;
            GPMLogger.dispatch(-1000,  "SetEvent");
            return ;
        }
        if (!mLoginSwitch) {
            GPMLogger.d("[GemModule] addCustomParamsInStepEvent: mLoginSwitch == false") ;
            GPMLogger.dispatch(0,  "SetEvent");
            return ;
        }
        postSafeInWorkHandler(new Runnable() {
            @Override
            public void run() {
                LoginEventRecorder.addCustomParams(prefix, params);
            }
        });
    }

    @Override
    public void addCustomParamsInStepEvent(String prefix, String json) {
        try {
            JSONObject jsonObj = new JSONObject(json) ;

            Map<String, String> map = new HashMap<String, String>() ;
            Iterator<String> keys = jsonObj.keys() ;
            while (keys.hasNext()){
                String key = keys.next() ;
                map.put(key, String.valueOf(jsonObj.get(key))) ;
            }

            addCustomParamsInStepEvent(prefix, map);
        }catch (Throwable e){
            GPMLogger.w("[GemModule] addCustomParamsInStepEvent parse json failed") ;
        }
    }

    @Override
    public void addCustomParamsInGame(final Map<String, String> params) {
        if (null == mContext || null == mGemReportHelper || null == params) {
            GPMLogger.dispatch(-1000, "Start");
            GPMLogger.w("[GemModule] addCustomParamsInGame: null == mContext || null == mGemReportHelper || null == eventParams") ;
            return ;
        }
        postSafeInWorkHandler(new Runnable() {
            @Override
            public void run() {
                GameCollector.addCustomParams(params);
            }
        });

    }

    @Override
    public void addCustomParamsInGame(String json) {
        try {
            JSONObject jsonObj = new JSONObject(json) ;

            Map<String, String> map = new HashMap<String, String>() ;
            Iterator<String> keys = jsonObj.keys() ;
            while (keys.hasNext()){
                String key = keys.next() ;
                map.put(key, String.valueOf(jsonObj.get(key))) ;
            }

            addCustomParamsInGame(map);
        }catch (Throwable e){
            GPMLogger.w("[GemModule] addCustomParamsInGame parse json failed") ;
        }
    }

    @Override
    public void postStepEvent(final String stepName, final int isBegin, final int success, final int errorcode, final String errorMsg, final String token, final boolean isLogin, final boolean isFin) {
        if (mWorkHandler == null || null == stepName){
            GPMLogger.w("[GemModule] postStepEvent: null == mWorkHandler || null == eventCategory") ;
            GPMLogger.dispatch(-1,  "SetEvent");
            return ;
        }
        if (!mLoginSwitch) {
            GPMLogger.d("[GemModule] postStepEvent: mLoginSwitch == false") ;
            GPMLogger.dispatch(0,  "SetEvent");
            return ;
        }
        postSafeInWorkHandler(new Runnable() {
            @Override
            public void run() {
                LoginEventRecorder.record(stepName,  isBegin, success == 0, isFin, errorMsg, isLogin);
            }
        });
    }

    @Override
    public void detectInTimeout() {
        if (mIsTimeOutDetecting.get()) {
            GPMLogger.dispatch(-1, "DetectInTimeout");
            GPMLogger.w( "[GemModule] detectInTimeout: mIsTimeOutDetecting == true");
            return ;
        }

        // 标志设置, 避免并发
        mIsTimeOutDetecting.set(true);

        // post到工作线程
        postSafeInWorkHandler(new Runnable() {
            @Override
            public void run() {
                SpeedTestManager.testTcpSpeed();
                GPMLogger.dispatch(0, "DetectInTimeout");
                mIsTimeOutDetecting.set(false);
            }
        });
    }

    /**
     * Returns the seconds-since-epoch value stored on first use, with -1 meaning not yet stored.
     * Example: 1234567890123 ms is stored as 1234567890 and returned unchanged on every later
     * call.
     */
    private int getCreateTimeSec() {
        final String TIME_PREFERENCES = "tri_cfg";
        final String TIME_STR = "create_time";
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(TIME_PREFERENCES, Context.MODE_PRIVATE);
        int time;
        time = sharedPreferences.getInt(TIME_STR, -1);
        if (time == -1) {
            time = (int) TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
            sharedPreferences.edit().putInt(TIME_STR, time).apply();
        }
        return time;
    }

    /**
     * Starts the signal and battery listeners and initialises hardware info; initContext calls it
     * before the lifecycle detector is installed.
     */
    private void init4SysInfo() {
        DevicesInfo.startMobileSignalListener(mContext);
        BatteryListener.startBatteryListener(mContext);
        Hardware.init(mContext, mDeviceInfoHelper);
    }

    /**
     * Exceptions are logged here and not rethrown, so initContext still returns 0 when business
     * setup fails. The login task is posted before the speed-test task, so it runs first on the
     * worker thread.
     */
    private void init4Biz(){
        try{
            // 登录是默认打开的. 只有当CC决策后, 才告知是否关闭
            mLoginSwitch = mCCStrategyTemplate.getBool("login", true) ;

            // 先初始化登录
            postSafeInWorkHandler(new Runnable() {
                @Override
                public void run() {
                    // Added to every login step report as the "version" field.
                    final String version = "8.3.2.2.2.20";
                    LoginEventRecorder.init(mWorkHandler, new LoginEventRecorder.ReportHints() {
                        @Override
                        public void needReport(final String eventName, final Map<String, String> stepInfo) {
                            // The capacity covers the twelve keys added below. They are put after
                            // putAll, so they override step fields with the same names.
                            Map<String, String> fullStepInfo = CollectionCompat.createMap(12+stepInfo.size());
                            fullStepInfo.putAll(stepInfo);
                            GPMLogger.i("[loginInfo] " + stepInfo.toString());
                            fullStepInfo.put("version", version);
                            fullStepInfo.put("devices", "-1");
                            fullStepInfo.put("wifi_rssi", String.valueOf(DevicesInfo.getWifiRssi(mContext)));
                            fullStepInfo.put("gate_delay", "-1");
                            fullStepInfo.put("wifi_speed", String.valueOf(DevicesInfo.getWifiLinkSpeed(mContext)));
                            fullStepInfo.put("free_storage", String.valueOf(SystemInfo.getFreeExternalStorage(mContext)));
                            fullStepInfo.put("total_storage", String.valueOf(SystemInfo.getTotalExternalStorage(mContext)));
                            fullStepInfo.put("signal_level", String.valueOf(DevicesInfo.getSignalLevel()));
                            fullStepInfo.put("xg", DevicesInfo.getNetworkName(mContext));
                            fullStepInfo.put("totalmem", String.valueOf(SystemInfo.getTotalMemory(mContext)));
                            fullStepInfo.put("ldns", NetworkUtils.getLocalDnsServers(mContext));
                            fullStepInfo.put("AppChannel", String.valueOf(AppInfoHelper.getTdmChannelId(mContext))) ;

                            // Example: an eventName of "login" is reported as "gsdk_report_login".
                            // Nothing is reported while mGemReportHelper is null.
                            String report_event_name = "gsdk_report_" + eventName;
                            if (mGemReportHelper != null) {
                                mGemReportHelper.reportEvent(report_event_name, fullStepInfo);
                            }
                        }
                    });
                }
            });


            // 呼叫记录器
            mCallRecorder = new CallRecorder(mWorkHandler, mGemReportHelper, 60 * 1000L) ;
            // 呼叫上报频率
            int cfgCallReportFreq = mCCStrategyTemplate.getInt("mode_freq", 60);
            // cc "mode_freq" is in seconds and replaces the 60 s given to the constructor. A value
            // of 30 becomes 30000 ms.
            mCallRecorder.setCallReportIntervalMills(cfgCallReportFreq * 1000L);

            // 测速相关配置
            String tcpTestCfg = mCCStrategyTemplate.getString("tcp", "", "");
            String udpTestCfg = mCCStrategyTemplate.getString("udp", "", "");
            SpeedTestManager.init(mContext, mGemReportHelper, tcpTestCfg, udpTestCfg);

            // 快速测速
            postSafeInWorkHandler(new Runnable() {
                @Override
                public void run() {
                    // The protocol is read from cc when the task runs, defaulting to "down".
                    String pro = mCCStrategyTemplate.getString("up_protocol", "down", "down");
                    SpeedTestManager.startTest(pro);
                }
            });

            // 联网检测
            ConnectivityTester tester = new ConnectivityTester(mCCStrategyTemplate, mGemReportHelper);
            // Started on the thread that called initContext, not posted to the worker.
            tester.testConnectivity();
        }catch (Exception e){
            GPMLogger.e("[GemModule] init4Biz: exception:" + e) ;
        }

    }

    public String getOpenId() {
        // Loaded once. It falls back to "UNKNOWN" when there is no context or nothing was stored,
        // and the cached value is returned from then on.
        if (null == mOpenId) {
            if (null == mContext) {
                mOpenId = "UNKNOWN" ;
            }else {
                SharedPreferences sp = mContext.getSharedPreferences("tri_cfg", Context.MODE_PRIVATE);
                mOpenId = sp.getString("openid", "UNKNOWN") ;
            }

        }
        return mOpenId ;
    }

    public void postSafeInWorkHandler(final Runnable runnable) {
        // Tasks are dropped silently while the handler is null. Each task is wrapped so a
        // Throwable is logged and does not escape onto the "gem-work" looper thread.
        Handler handler = mWorkHandler ;
        if (handler != null) {
            handler.post(new Runnable(){

                @Override
                public void run() {
                    try {
                        runnable.run() ;
                    }catch (Throwable e){
                        GPMLogger.e( "[GemModule] postSafeInWorkHandler: exception:" + e);
                    }
                }
            });
        }
    }
}
