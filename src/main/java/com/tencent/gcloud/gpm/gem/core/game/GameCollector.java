/*
 * Collects device and game performance samples over a session that runs from startCollect to
 * endCollect, then sends them as key-value events through GemReportHelper. startCollect checks its
 * preconditions, reports the controller parameters as "gsdk_report_0", resets the per-session
 * state and schedules periodic sampling tasks on a single-thread executor. Each task is enabled by
 * a positive field of ControllerInfo. The tasks append to list fields, and endCollect reduces
 * those lists to averages, maxima and first and last values for the "gsdk_report_1" event; for
 * statistics whose controller value is 2, it also sends the lists in chunks as
 * "gsdk_report_eventList" events. FPS figures and the GPU model come in through saveGSDKFps and
 * saveGSDKGpuInfo, and a static map adds caller-supplied keys to the summary. The mIsCollecting
 * flag rejects a start while collecting and an end while idle, and helpGC releases the tasks and
 * clears the lists when a session ends.
 */
package com.tencent.gcloud.gpm.gem.core.game;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.gcloud.gpm.gem.base.report.GemReportHelper;
import com.tencent.gcloud.gpm.gem.base.sys.BatteryListener;
import com.tencent.gcloud.gpm.gem.base.sys.DevicesInfo;
import com.tencent.gcloud.gpm.gem.base.sys.Hardware;
import com.tencent.gcloud.gpm.gem.base.sys.NetStatHelper;
import com.tencent.gcloud.gpm.gem.base.sys.NetworkUtils;
import com.tencent.gcloud.gpm.gem.base.sys.SystemInfo;
import com.tencent.gcloud.gpm.gem.base.utils.AtomicFloat;
import com.tencent.gcloud.gpm.gem.core.speed.SpeedTestManager;
import com.tencent.gcloud.gpm.gem.core.speed.SpeedTestStatTask;
import com.tencent.gcloud.gpm.messageobserver.IMessageObserver;
import com.tencent.gcloud.gpm.template.CCStrategyTemplate;
import com.tencent.gcloud.gpm.utils.DeviceInfoHelper;
import com.tencent.gcloud.gpm.utils.GPMLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One instance holds at most one running session at a time, and it can run another after
 * endCollect because startCollect rebuilds the executor and the sample lists.
 */
public final class GameCollector {
    private final Context mContext;
    private final DeviceInfoHelper mDeviceInfoHelper;

    private final GemReportHelper mGemReportHelper;
    /**
     * Resolved once in the constructor and reused by every session. startCollect overwrites its
     * sip and sport with the chosen speed-test target, so the next session starts from those
     * values rather than the ones first resolved.
     */
    private final ControllerInfo mControllerInfo;

    /**
     * True from a successful startCollect until the last step of endCollect. Both methods return
     * early with dispatch code -3 when the flag is not in the state they expect.
     */
    private boolean mIsCollecting = false;

    /**
     * Interface packet counters captured at the end of startCollect. endCollect subtracts this
     * snapshot from a fresh one to fill the wsnd, wrcv, msnd and mrcv keys.
     */
    private NetStatHelper.DevNetStat mPreNetStat;
    /**
     * Baseline from SystemInfo.getTraffic, taken only when netflow is positive. endCollect reports
     * (current - baseline) / 1024, so a rise of 5,242,880 gives 5120.
     */
    private long traffic;//流量
    private final String mSceneName;
    private final String mZoneId;
    /**
     * When mem is positive, each MyCPUTimer run appends one sample to availMemList and one to
     * processMemList. The two lists therefore keep the same length, and index i of both comes from
     * the same run.
     */
    private List<Long> availMemList;
    private List<Long> processMemList;
    /**
     * Created only when battery is positive. endCollect reads its running maximum and then drops
     * the reference.
     */
    private MaxBatteryTemperatureGetter mMaxBatteryTemperatureGetter;

    /**
     * The CPU, temperature, GPU, gateway, WiFi and signal lists are created fresh by
     * initDataContainers at each start. They are filled from the executor thread and are emptied,
     * but not set to null, by helpGC.
     */
    private List<Integer> totalCpuRateList;
    private List<Integer> processCpuRateList;
    private List<Integer> cpuTempList;
    private List<Integer> gateDelayList;
    private List<Integer> wifiLinkSpeedList;
    private List<Integer> gpuTempList;
    private List<Integer> mGPUusageList;
    /**
     * Set to -1 only when a gateway ping is attempted; otherwise it keeps its previous value,
     * which is 0 for a new collector. It is reported as "devices" whenever wifi is positive.
     */
    private int mDevices;
    private final String mRoomIp;
    /**
     * Integer mean of gateDelayList, computed in endCollect. If the list is empty, the field keeps
     * the value from an earlier session.
     */
    private int mGateDelay;
    private List<Integer> mobileSignalList;
    private List<Integer> signalList;
    ///////////fps信息//////////////
    private float mAvg;
    /**
     * mAvg through mFpsdots hold the last figures passed to saveGSDKFps. startCollect resets the
     * numbers to -1 and mFpsdots to empty, so a session with no saveGSDKFps call reports -1 for
     * each fps key.
     */
    private int mMax;
    private int mMin;
    private int mTtimes;
    private int mHtimes;
    private int mLtimes;
    private int mCustimes;
    /**
     * Read at start only when battery is positive. If BatteryListener returns -1 at either the
     * start or the end, the reported usage becomes -1.
     */
    private int startBatteryLevel;
    private int mNumOfLfps1;
    private int mNumOfLfps2;
    private int mNumOfLfps3;
    private String mFpsdots;

    //手游对战加速的自定义上报参数
    private static HashMap<String, String> customMap_InGame = new HashMap<String, String>();

    /**
     * The latest WiFi RSSI written by MySignalTimer. It is reported as a single value, not an
     * average, and keeps its earlier value if no WiFi sample is taken.
     */
    private int mWifiRssi;

    //周期采集定时器任务
    private ScheduledExecutorService mScheduledExecutor = null;
    //测速统计任务
    private SpeedTestStatTask mSpeedTestStatTask = SpeedTestStatTask.HAVE_NOT_STARTED;
    /**
     * Wall-clock start in milliseconds. endCollect derives the elapsed whole seconds reported as
     * "time" from it.
     */
    private long startTime;

    /**
     * Only stores its arguments and resolves ControllerInfo; no sampling begins until startCollect
     * is called.
     */
    public GameCollector(
            Context context,
            CCStrategyTemplate ccStrategyTemplate,
            DeviceInfoHelper deviceInfoHelper,
            GemReportHelper gemReportHelper,
            String sceneName,
            String zoneId,
            String roomIP
    ) {
        mContext = context;
        mDeviceInfoHelper = deviceInfoHelper;
        mGemReportHelper = gemReportHelper;
        mControllerInfo = ControllerInfo.get(context, ccStrategyTemplate);
        mSceneName = sceneName;
        mZoneId = zoneId;
        mRoomIp = roomIP;
    }

    /**
     * Returns the shared instance, whose sip and sport fields startCollect may rewrite.
     */
    public ControllerInfo getControllerInfo() {
        return mControllerInfo;
    }

    /**
     * Before any task is scheduled, the observer receives one pipe-separated status string, called
     * synchronously on the caller's thread. The observer must not be null once the early checks
     * pass, because it is dereferenced.
     */
    public void startCollect(final IMessageObserver observer) {
        // A missing context or report helper is reported as dispatch code -2, and nothing is
        // started.
        if (null == mContext || null == mGemReportHelper) {
            GPMLogger.dispatch(-2, "Start");
            GPMLogger.w("[GameCollector] startCollect: null == mContext || null == mGemReportHelper");
            return;
        }
        if (mIsCollecting) {
            GPMLogger.dispatch(-3, "Start");
            GPMLogger.w("[GameCollector] startCollect: mIsCollecting == true");
            return;
        }
        // The controller parameters are reported before errCode is checked, so gsdk_report_0 is
        // sent even when collection is then refused with the negative errCode.
        reportRequestResult(mControllerInfo.toString(), mControllerInfo.mControlSource);
        if (mControllerInfo.errCode < 0) {
            GPMLogger.dispatch(mControllerInfo.errCode, "Start");
            GPMLogger.w("[GameCollector] startCollect fail: errCode == " + mControllerInfo.errCode);
            return;
        }
        GPMLogger.dispatch(0, "Start");
        // Set once all checks have passed. From this point, endCollect is what stops the executor
        // and clears the flag.
        mIsCollecting = true;

        mAvg = -1.0f;
        mMax = -1;
        mMin = -1;
        mTtimes = -1;
        mHtimes = -1;
        mLtimes = -1;

        mCustimes = -1;
        mNumOfLfps1 = -1;
        mNumOfLfps2 = -1;
        mNumOfLfps3 = -1;
        mFpsdots = "";

        // The static custom map is shared by all instances. Clearing it here drops any keys added
        // before this session started, so addCustomParams must be called after startCollect for
        // its keys to reach this session's report.
        if (null != customMap_InGame) {
            customMap_InGame.clear();
        }

        // One worker thread runs every periodic task of this session, so the samplers never run at
        // the same time as each other. Each executor has its own counter, so its threads are named
        // gem-scheduled-0, gem-scheduled-1 and so on.
        mScheduledExecutor = new ScheduledThreadPoolExecutor(
                1,
                new ThreadFactory() {
                    private AtomicInteger mSeq = new AtomicInteger(0);
                    @Override
                    public Thread newThread(Runnable r) {
                        return new Thread(r, "gem-scheduled-" + mSeq.getAndIncrement());
                    }
                }
        );

        //记录开始时间
        startTime = System.currentTimeMillis();
        //初始化收集需要的数据容器
        initDataContainers();
        //网络流量统计
        if (mControllerInfo.netflow > 0) {
            // Only taken when netflow is positive, and endCollect reads this baseline only under
            // the same condition.
            traffic = SystemInfo.getTraffic();
        }
        int fps = mControllerInfo.fps;
        int errCode =  mControllerInfo.errCode;
        int hlevel = mControllerInfo.fcntx0;
        int lfps1 = mControllerInfo.lfps1;
        int lfps2 = mControllerInfo.lfps2;
        int lfps3 = mControllerInfo.lfps3;
        int fps_cycle = mControllerInfo.fps_cycle;
        String errMsg = mControllerInfo.errMsg;
        String fpsMsg = "";
        // With fps enabled, the message carries the thresholds: errCode 0, fcntx0 5, lfps1 10,
        // lfps2 20, lfps3 25 and fps_cycle 1000 give "0|<errMsg>|5|10|20|25|1000". With fps off,
        // the five numeric fields after errMsg are all 0.
        if (fps > 0){
            fpsMsg = errCode+"|"+errMsg+"|"+hlevel+"|"+lfps1+"|"+lfps2+"|"+lfps3+"|"+fps_cycle;
        } else {
            fpsMsg = errCode+"|"+errMsg+"|0|0|0|0|0";
        }

        observer.onMessage(fpsMsg);

        //电量信息统计
        if (mControllerInfo.battery > 0) {
            // The battery sampler runs immediately and then repeats every mBatteryCycle
            // milliseconds, but no more often than once a second.
            startBatteryLevel = BatteryListener.getBatteryListenerLevel();//开始电量|结束电量
            //注意：只要开始采集就要进行采集值的更新处理流程，如果当前控制参数为0，那么需要确保发给GAEM的值是-1
            mMaxBatteryTemperatureGetter = new MaxBatteryTemperatureGetter(mContext);
            safeScheduleAtFixedRateMills(
                    mMaxBatteryTemperatureGetter,
                    mControllerInfo.mBatteryCycle);
        }

        //CC控制的测速计数
        long frequency = mControllerInfo.frequency;
        // Speed testing needs both a positive frequency and a positive ping; otherwise no
        // speed-test task is created or scheduled here.
        if (frequency > 0 && mControllerInfo.ping > 0) {
            String delayIp = mControllerInfo.sip;
            int delayPort = mControllerInfo.sport;
            String speedlist = mControllerInfo.speedlist;
            // A speedlist entry applies only when its zone equals mZoneId. An entry must split
            // into exactly two parts on "_" and its address into exactly two on ":", or it is
            // skipped. With mZoneId "3", "1_a:80;3_b:9000" selects host b and port 9000, and a
            // later matching entry overrides an earlier one. The port must be numeric, because
            // parseInt throws on anything else.
            if (null != speedlist && !speedlist.equals("useDefaultValue")) {//CC下发了speedlist，则优先使用
                //格式:zoneId_ip:port;zoneId_ip:port
                String[] list = speedlist.split(";");
                for (int i = 0; i < list.length; ++i) {
                    String[] chIpPort = list[i].split("_");
                    if (chIpPort.length == 2) {
                        String zoneID = chIpPort[0];
                        if (null != mZoneId && zoneID.equals(mZoneId)) {
                            String[] ipPort = chIpPort[1].split(":");
                            if (ipPort.length == 2) {
                                delayIp = ipPort[0];
                                delayPort = Integer.parseInt(ipPort[1]);
                                GPMLogger.d("[GEM] Use SpeedList ip:" + delayIp + ",port:" + delayPort);
                            }
                        }
                    }
                }
            }
            //将使用的iP:Port记录到控制参数(仅供上报数据使用)
            mControllerInfo.sip = delayIp;
            // Written back so that the report's speedip key, and any later session, use the chosen
            // target.
            mControllerInfo.sport = delayPort;
            //先尝试释放，如果之前没有释放成功过话
            if (null != mSpeedTestStatTask) {
                // Releases the task left from an earlier session before the field is replaced. The
                // HAVE_NOT_STARTED value is non-null, so release is also called on it.
                mSpeedTestStatTask.release();
            }
            //生成统计任务，缓存任务对象
            mSpeedTestStatTask = SpeedTestManager.getUdpSpeedTestStatTask(
                    delayIp,
                    delayPort
            );
            // Only a task that isTaskValid accepts is scheduled. An invalid task still stays in
            // the field, where statSpeedTest and helpGC see it.
            if (SpeedTestStatTask.isTaskValid(mSpeedTestStatTask)) {
                safeScheduleAtFixedRateMills(
                        mSpeedTestStatTask,
                        frequency
                );
            }
        }
        //CPU&MEM信息统计
        long cpu_cycle = mControllerInfo.cpu_cycle;
        // This single timer samples both memory and CPU. When cpu_cycle is 0, the memory lists
        // stay empty even if mem is positive, and endCollect then reports 0 for the averages and
        // -1 for the maximum, start and end values.
        if (cpu_cycle > 0) {
            safeScheduleAtFixedRateMills(
                    new MyCPUTimer(mControllerInfo),
                    cpu_cycle
            );
        }

        //本地网关探测
        int netType = DevicesInfo.getNetworkState(mContext);
        // -1 remains as the sample when pingGateway throws, because the exception is swallowed.
        // Network type 4 is treated as WiFi here and in MySignalTimer.
        int ping = -1;
        if (mControllerInfo.wifi > 0 && netType == 4) {
            mDevices = -1;
            try {
                ping = NetworkUtils.pingGateway(mContext);
            } catch (Exception e) {
            }
            // The gateway is probed once per session, so this list holds at most one value when
            // endCollect averages it.
            if (null != gateDelayList) {
                gateDelayList.add(ping);
            }
        }

        //网络状态统计
        long signal_cycle = mControllerInfo.signal_cycle;
        if (signal_cycle > 0) {
            // Uses a fixed delay rather than a fixed rate, so a slow signal read pushes later
            // samples back instead of making runs follow each other at once. netType is read once
            // here, and the timer never reads it again.
            safeScheduleWithFixedDelayMills(
                    new MySignalTimer(mControllerInfo, netType),
                    signal_cycle
            );
        }
        // Taken last, after the tasks are scheduled, as the baseline for the packet-counter
        // difference in endCollect.
        mPreNetStat = NetStatHelper.getNetStat();
    }
    //按固定频率周期性执行
    private void safeScheduleAtFixedRateMills(Runnable command, long delayMills) {
        // Clamps any period below one second, including 0 or a negative value, to 1000 ms. The
        // first run is immediate because the initial delay is 0. With a fixed rate, runs are timed
        // from the start plus multiples of the period, and a run that overruns is followed at once
        // by the next.
        delayMills = Math.max(delayMills, 1000);
        mScheduledExecutor.scheduleAtFixedRate(
                command,
                0,
                delayMills,
                TimeUnit.MILLISECONDS
        );
    }
    //非周期性执行，执行任务后再安排下次执行
    private void safeScheduleWithFixedDelayMills(Runnable command, long delayMills) {
        // Has the same one-second floor and immediate first run, but the next run is scheduled the
        // given delay after the previous run finishes.
        delayMills = Math.max(delayMills, 1000);
        mScheduledExecutor.scheduleWithFixedDelay(
                command,
                0,
                delayMills,
                TimeUnit.MILLISECONDS
        );
    }
    //上报控制参数请求结果
    private void reportRequestResult(String rcr,int isCache){
        // The gsdk_report_0 event carries the controller's toString as rcr and its control source
        // as isCache.
        HashMap<String, String> paramMapRCR = new HashMap<>();
        paramMapRCR.put("rcr", rcr);
        paramMapRCR.put("isCache", String.valueOf(isCache));
        GPMLogger.i(mControllerInfo.toString());
        reportEvent("gsdk_report_0",paramMapRCR);
    }


    /************************存储GSDK采集FPS数据********************************************/
    public void saveGSDKFps(final float avg,final int max, final int min,final int ttimes,final int htimes,final int ltimes, int custimes,int lfps1,int lfps2,int lfps3,final String fpsdots){
        // Plain overwrites with no check of mIsCollecting. Values passed before startCollect, or
        // after endCollect, are wiped by the next startCollect.
        mAvg = avg;
        mMax = max;
        mMin = min;
        mTtimes = ttimes;
        mHtimes = htimes;
        mLtimes = ltimes;
        mCustimes = custimes;
        mNumOfLfps1 = lfps1;
        mNumOfLfps2 = lfps2;
        mNumOfLfps3 = lfps3;
        mFpsdots = fpsdots;

        GPMLogger.d("avg: " + mAvg);
        GPMLogger.d("max: " + mMax);
        GPMLogger.d("min: " + mMin);
        GPMLogger.d("total: " + mTtimes);
        GPMLogger.d("severeTimes: " + mHtimes);
        GPMLogger.d("liteTimes: " + mLtimes);
        GPMLogger.d("definedTimes: " + mCustimes);
        GPMLogger.d("lowFps1: " + mNumOfLfps1);
        GPMLogger.d("lowFps2: " + mNumOfLfps2);
        GPMLogger.d("lowFps3: " + mNumOfLfps3);
        GPMLogger.d("dots: " + mFpsdots);
    }

    /************************存储GSDK采集显卡信息********************************************/
    public void saveGSDKGpuInfo(final String sGpuModel){
        // A null or empty model leaves the static Hardware.sGpuModel unchanged. The value is
        // shared across the process, and endCollect reads it as gpu_model.
        if(!TextUtils.isEmpty(sGpuModel)){
            Hardware.sGpuModel = sGpuModel;
        }
    }
    /****** 添加游戏业务层自定义参数 ******/
    public static void addCustomParams(Map<String, String> customMap) {
        // Keys merge into a static map shared by every instance, and a repeated key keeps the
        // latest value. endCollect copies the map after the fps and tag keys but before etime and
        // time, so a custom "tag" replaces the scene name while a custom "etime" is overwritten.
        if (null != customMap_InGame) {
            customMap_InGame.putAll(customMap);
        }
    }

    public void endCollect() {
        // The checks mirror startCollect: -2 for a missing context or report helper, and -3 when
        // no session is running.
        if (null == mContext || null == mGemReportHelper) {
            GPMLogger.dispatch(-2, "End");
            GPMLogger.w("[GameCollector] endCollect: null == mContext || null == mGemReportHelper");
            return;
        }
        if (!mIsCollecting) {
            GPMLogger.dispatch(-3, "End");
            GPMLogger.w("[GameCollector] endCollect: mIsCollecting == false");
            return;
        }
        GPMLogger.dispatch(0, "End");
        //结束定时任务
        mScheduledExecutor.shutdownNow();

        // shutdownNow above stops further sampling runs from being started before the lists are
        // read. The packet diff covers everything counted since the end of startCollect.
        NetStatHelper.DevNetStat diffNetState = NetStatHelper.getNetStatDiff(NetStatHelper.getNetStat(), mPreNetStat);

        long end_time = System.currentTimeMillis();
        // The process-memory sample count is the divisor for the memory averages. The CPU
        // averages divide by their own sample counts.
        int count = 0;

        if(processMemList!=null){
            count = processMemList.size();
        }

        //收集数据
        String tag = mSceneName;
        // etime is the end time in epoch seconds, and time is the session length truncated to
        // whole seconds, so 125,900 ms gives 125.
        long etime = end_time / 1000;
        long time = (end_time - startTime) / 1000;
        HashMap<String, String> paramMap = new HashMap<>();

        paramMap.put("version", "8.3.2.2.2.20");
        //GSDK参数添加
        //所在地域ID
        paramMap.put("zoneid", mZoneId);
        //////////网络信息/////////////
        paramMap.put("wsndpkt", String.valueOf(diffNetState.wlan_snd_packets));//wifi发包数
        paramMap.put("wrcvpkt", String.valueOf(diffNetState.wlan_rcv_packets));//wifi接收包数
        paramMap.put("wsnddrop", String.valueOf(diffNetState.wlan_snd_drops));//wifi发包丢包数
        paramMap.put("wrcvdrop", String.valueOf(diffNetState.wlan_rcv_drops));//wifi接收丢包数
        paramMap.put("wsnderr", String.valueOf(diffNetState.wlan_snd_errs));//wifi发包错误数
        paramMap.put("wrcverr", String.valueOf(diffNetState.wlan_rcv_errs));//wifi接收错误数

        paramMap.put("msndpkt", String.valueOf(diffNetState.rmnet_snd_packets));//移动网络发包数
        paramMap.put("mrcvpkt", String.valueOf(diffNetState.rmnet_rcv_packets));//移动网络接收包数
        paramMap.put("msnddrop", String.valueOf(diffNetState.rmnet_snd_drops));//移动网络发包丢包数
        paramMap.put("mrcvdrop", String.valueOf(diffNetState.rmnet_rcv_drops));//移动网络接收丢包数
        paramMap.put("msnderr", String.valueOf(diffNetState.rmnet_snd_errs));//移动网络发包错误数
        paramMap.put("mrcverr", String.valueOf(diffNetState.rmnet_rcv_errs));//移动网络接收错误数

        /////帧率信息
        paramMap.put("fmin", String.valueOf(mMin));//帧率最小值
        paramMap.put("fmax", String.valueOf(mMax));//帧率最大值
        paramMap.put("favg", String.valueOf(mAvg));//平均帧率
        paramMap.put("fheavy", String.valueOf(mHtimes));//重度卡顿次数
        paramMap.put("flight", String.valueOf(mLtimes));//一般卡顿次数
        paramMap.put("ftotal", String.valueOf(mTtimes));//总采样数
        paramMap.put("fcntx0", String.valueOf(mCustimes));//自定义卡顿次数
        paramMap.put("lfps1", String.valueOf(mNumOfLfps1));//低帧次数1
        paramMap.put("lfps2", String.valueOf(mNumOfLfps2));//低帧次数2
        paramMap.put("lfps3", String.valueOf(mNumOfLfps3));//低帧次数3

        ///////附加信息
        paramMap.put("tag", tag);
        //手游对战加速添加的参数
        if (null != customMap_InGame) {
            // Cleared straight after the copy, so each custom key reaches only one report.
            paramMap.putAll(customMap_InGame);
            customMap_InGame.clear();
        }
        ///////时间
        String etimeString = String.valueOf(etime);
        String timeString = String.valueOf(time);
        paramMap.put("etime", etimeString);
        paramMap.put("time", timeString);

        ///////UDP测速下发&统计数据
        statSpeedTest(mControllerInfo, paramMap);
        /////内存信息
        if (mControllerInfo.mem > 0) {

            // Defaults are -1 for maximum, start and end when no sample exists, and 0 for the
            // averages when count is 0.
            long maxMem = -1;   //最大内存
            long startMem = -1; //起始内存
            long endMem = -1;   //终结内存
            long avgMem = 0;    //平均内存
            long avgAvailMem = 0;    //平均系统可用内存
            double totalMem = 0;
            double totalAvailMem = 0;

            // startMem and endMem are the first and last samples in time order, because the list
            // only grows by appending.
            if(null != processMemList){
                for(long mem : processMemList){
                    if(mem>maxMem){
                        maxMem = mem;
                    }
                }

                int size = processMemList.size();
                if(size >= 1){
                    startMem = processMemList.get(0);
                    endMem = processMemList.get(size-1);
                }

                for(int i=0; i<processMemList.size(); i++){
                    totalMem += processMemList.get(i);
                }
            }

            if(null != availMemList){
                for(int i=0; i<availMemList.size(); i++){
                    totalAvailMem += availMemList.get(i);
                }
            }

            // Both averages round to the nearest whole number: process samples 100, 101 and 102
            // sum to 303, and 303 / 3 gives 101. availmem divides by the process count, which
            // equals its own length because both lists grow together.
            if(count!=0){
                avgMem = Math.round(totalMem / count);
                avgAvailMem = Math.round(totalAvailMem / count);
            }

            paramMap.put("mem", String.valueOf(avgMem));//平均内存
            paramMap.put("availmem", String.valueOf(avgAvailMem));//平均系统可用内存
            paramMap.put("max_mem", String.valueOf(maxMem));//最大内存
            paramMap.put("start_mem", String.valueOf(startMem));//起始内存
            paramMap.put("end_mem", String.valueOf(endMem));//终结内存
        } else {
            paramMap.put("mem", "-1");
            paramMap.put("availmem", "-1");
            paramMap.put("max_mem", "-1");
            paramMap.put("start_mem", "-1");
            paramMap.put("end_mem", "-1");
        }
        /////CPU信息
        if (mControllerInfo.cpu > 0) {

            // The CPU averages start at 0 and the temperature and GPU values at -1, so an empty
            // CPU list reports 0 while an empty temperature list reports -1.
            long process_cpu = 0;
            long total_cpu = 0;
            long cpu_temp_max = -1;
            long cpu_temp_avg = -1;
            long gpu_temp_avg = -1;
            long gpu_temp_max = -1;
            long gpu_rate = -1;

            double totalProcessCpu = 0;
            double totalCpu = 0;
            if(null != processCpuRateList){
                for(int i=0; i<processCpuRateList.size(); i++){
                    totalProcessCpu += processCpuRateList.get(i);
                }
            }
            if(null != totalCpuRateList){
                for(int i=0; i<totalCpuRateList.size(); i++){
                    totalCpu += totalCpuRateList.get(i);
                }
            }
            // Each CPU list is divided by its own size and rounded: samples 33 and 34 give 67 / 2
            // = 33.5, which rounds to 34.
            if(null != processCpuRateList && processCpuRateList.size()!=0){
                process_cpu = Math.round(totalProcessCpu / processCpuRateList.size());
            }
            if(null != totalCpuRateList && totalCpuRateList.size()!=0){
                total_cpu = Math.round(totalCpu / totalCpuRateList.size());
            }

            long sum_temp = 0;
            long sum_gpu_temp = 0;
            long sum_gpu_utilization = 0;
            // The temperature and GPU averages use long division, which truncates: 40 and 41 give
            // 81 / 2 = 40. The maximum starts from the first sample, so readings below zero are
            // still compared correctly.
            if(null != cpuTempList && cpuTempList.size()!=0){
                cpu_temp_max = cpuTempList.get(0);
                for(int temp : cpuTempList){
                    if(temp>cpu_temp_max){
                        cpu_temp_max = temp;
                    }
                    sum_temp = sum_temp + temp;
                }
                cpu_temp_avg = sum_temp/cpuTempList.size();
            }
            if(null != gpuTempList && gpuTempList.size()!=0){
                gpu_temp_max = gpuTempList.get(0);
                for(int temp : gpuTempList){
                    if(temp>gpu_temp_max){
                        gpu_temp_max = temp;
                    }
                    sum_gpu_temp = sum_gpu_temp + temp;
                }
                gpu_temp_avg = sum_gpu_temp/gpuTempList.size();
            }
            if(null != mGPUusageList && mGPUusageList.size()!=0){
                for(int usage : mGPUusageList){
                    sum_gpu_utilization = sum_gpu_utilization + usage;
                }
                gpu_rate = sum_gpu_utilization/mGPUusageList.size();
            }

            // correctCpuValue clamps each CPU figure into the range 0..10000 before it is
            // reported.
            paramMap.put("cpu", String.valueOf(correctCpuValue(process_cpu)));//进程cpu
            paramMap.put("totcpu", String.valueOf(correctCpuValue(total_cpu)));//总体cpu
            paramMap.put("cpu_temp_max", String.valueOf(cpu_temp_max));//最高cpu温度
            paramMap.put("cpu_temp_avg", String.valueOf(cpu_temp_avg));//平均cpu温度
            paramMap.put("gpu_temp_avg", String.valueOf(gpu_temp_avg));//平均gpu温度
            paramMap.put("gpu_temp_max", String.valueOf(gpu_temp_max));//最高gpu温度
            paramMap.put("gpu",String.valueOf(gpu_rate));//GPU利用率
        } else {
            paramMap.put("cpu", "-1");
            paramMap.put("totcpu", "-1");
            paramMap.put("cpu_temp_max", "-1");
            paramMap.put("cpu_temp_avg", "-1");
            paramMap.put("gpu_temp_avg", "-1");
            paramMap.put("gpu_temp_max", "-1");
            paramMap.put("gpu","-1");
        }
        // 电量统计
        if (mControllerInfo.battery > 0) {
            // Usage is the start level minus the end level: 80 at start and 72 at end gives 8. An
            // end level higher than the start level makes the value negative.
            int mEndBatteryLevel = BatteryListener.getBatteryListenerLevel();
            int batteyUse;
            if(startBatteryLevel == -1 || mEndBatteryLevel == -1)
                batteyUse = -1;
            else
                batteyUse = startBatteryLevel - mEndBatteryLevel;
            paramMap.put("battery", String.valueOf(batteyUse));//电量差值
            paramMap.put("start_battery", String.valueOf(startBatteryLevel));//起始百分比(0-100)
            paramMap.put("end_battery", String.valueOf(mEndBatteryLevel));//结束百分比(0-100)
            paramMap.put("bt", String.valueOf(SystemInfo.getBatteryTemperature(mContext)));//电池温度
            paramMap.put("bs", String.valueOf(BatteryListener.getBatteryListenerStatus()));//电池状态
            // The getter exists whenever battery was positive at start. Its value is the largest
            // temperature it stored before shutdownNow was called.
            if (null != mMaxBatteryTemperatureGetter) {
                paramMap.put("max_battery_temp",
                        String.valueOf(mMaxBatteryTemperatureGetter.mMaxBatteryTemperature.get()));
                mMaxBatteryTemperatureGetter = null;
            } else {
                paramMap.put("max_battery_temp", "-1");
            }
        } else {
            paramMap.put("battery", "-1");
            paramMap.put("start_battery", "-1");//起始百分比(0-100)
            paramMap.put("end_battery", "-1");//结束百分比(0-100)
            paramMap.put("bt", "-1");
            paramMap.put("bs", "-1");
            paramMap.put("max_battery_temp", "-1");
        }
        // 流量统计
        if (mControllerInfo.netflow > 0) {
            paramMap.put("netflow",String.valueOf((SystemInfo.getTraffic() - traffic)/1024));//流量
        }else {
            paramMap.put("netflow","-1");//流量
        }
        if (mControllerInfo.wifi > 0) {
            // Integer mean of the gateway samples. A failed ping contributes -1, so a single
            // failed attempt reports a gate_delay of -1.
            if(gateDelayList != null && gateDelayList.size()!=0){
                int sum_gate_delay = 0;
                for(int i=0; i<gateDelayList.size(); i++){
                    sum_gate_delay = sum_gate_delay + gateDelayList.get(i);
                }
                mGateDelay = sum_gate_delay/gateDelayList.size();
            }

            paramMap.put("devices", String.valueOf(mDevices));//终端设备个数
            paramMap.put("wifi_rssi", String.valueOf(mWifiRssi));//wifi强度
            // Mean link speed computed in long arithmetic and truncated. It is -1 when no WiFi
            // sample was taken, for example when the network was not WiFi at start.
            if(wifiLinkSpeedList != null && wifiLinkSpeedList.size()!=0){
                long sum_speed = 0;
                for(int i=0; i<wifiLinkSpeedList.size(); i++){
                    sum_speed = sum_speed + wifiLinkSpeedList.get(i);
                }
                paramMap.put("wifi_speed",String.valueOf(sum_speed/wifiLinkSpeedList.size()));//wifi网速
            }else{
                paramMap.put("wifi_speed", "-1");
            }
            paramMap.put("gate_delay", String.valueOf(mGateDelay));//网关的平均时延
        } else {
            // wifi_num is written only in this branch, so it is absent from the report when wifi
            // is positive.
            paramMap.put("devices", "-1");//终端设备
            paramMap.put("wifi_num", "-1");//wifi数量
            paramMap.put("wifi_rssi", "-1");//wifi强度
            paramMap.put("wifi_speed", "-1");//wifi网速
            paramMap.put("gate_delay", "-1");//网关的平均时延
        }
        // Unlike the WiFi keys, signal_level does not depend on the wifi flag. It averages the
        // mobile samples only and is -1 when MySignalTimer took none.
        if(mobileSignalList != null && mobileSignalList.size()!=0){
            int sum_signal = 0;
            for(int i=0; i<mobileSignalList.size(); i++){
                sum_signal = sum_signal + mobileSignalList.get(i);
            }
            paramMap.put("signal_level", String.valueOf(sum_signal/mobileSignalList.size()));//信号强度
        }else{
            paramMap.put("signal_level", "-1");
        }

        //当前网络类型
        paramMap.put("xg", DevicesInfo.getNetworkName(mContext));
        // 房间ip
        if (mRoomIp != null)
        paramMap.put("roomip", mRoomIp);
        else paramMap.put("roomip", "-1");
        // 测速ip
        paramMap.put("speedip", mControllerInfo.sip);
        //手机基础信息
        paramMap.put("gpu_model", Hardware.sGpuModel);
        // Device fields are read from Hardware statics as they stand at end time, so any
        // saveGSDKGpuInfo call made before this point is reflected in gpu_model.
        paramMap.put("cpu_model", Hardware.sCpuModel);
        paramMap.put("cpu_core", Hardware.sCpuCoreNum);
        paramMap.put("cpu_freq", Hardware.sMaxCpuFreq);
        paramMap.put("gpu_renderer",Hardware.sGpuRenderer);//gpu渲染器
        paramMap.put("gpu_version",Hardware.sGPuVersion);//GPU版本
        paramMap.put("gpu_vendor",Hardware.sGpuVendor);//GPU提供商
        paramMap.put("manufacturer", Hardware.MANUFACTURER);
        // A supplied DeviceInfoHelper takes precedence over Hardware for brand and model.
        paramMap.put("brand", null == mDeviceInfoHelper ? Hardware.BRAND : mDeviceInfoHelper.mBrand);
        paramMap.put("model", null == mDeviceInfoHelper ? Hardware.MODEL : mDeviceInfoHelper.mModel);
        paramMap.put("emulator", Hardware.isEmulator() ? "1" : "0");//模拟器
        paramMap.put("resolution", Hardware.sScreenResolution);
        long externaStorage = SystemInfo.getFreeExternalStorage(mContext);//附加存储器
        paramMap.put("total_storage",Hardware.sTotalStorage);//总存储大小
        paramMap.put("free_storage", String.valueOf(externaStorage));//系统剩余存储
        paramMap.put("totalmem",Hardware.sTotalMem);
        paramMap.put("ldns",NetworkUtils.getLocalDnsServers(mContext));
        // The summary is sent before the detail lists. Both read the sample lists, so these
        // reports must come before helpGC.
        reportEvent("gsdk_report_1", paramMap);

        reportGsdkList(mControllerInfo, tag, timeString, etimeString);

        // helpGC empties the lists and resets the speed task only after both reports have read
        // them. The flag is cleared last, which is what lets a new startCollect begin.
        helpGC();
        mIsCollecting = false;
    }

    //初始化收集需要的数据容器
    private void initDataContainers() {
        // Creates new lists each session, before any task is scheduled, so the samplers never see
        // null. The previous session's lists were only cleared by helpGC.
        availMemList = new ArrayList<>();
        processMemList = new ArrayList<>();
        totalCpuRateList = new ArrayList<>();
        processCpuRateList = new ArrayList<>();
        cpuTempList = new ArrayList<>();
        gpuTempList = new ArrayList<>();
        mGPUusageList = new ArrayList<>();
        gateDelayList = new ArrayList<>();
        mobileSignalList = new ArrayList<>();
        signalList = new ArrayList<>();
        wifiLinkSpeedList = new ArrayList<>();
    }

    /**
     * Reads per-probe results from the speed task. pheavy counts consecutive pairs where the delay
     * rises by 100 or more, and pcntx00 counts results above info.pcntx00. With results 20, 150,
     * 160 and a pcntx00 of 100, the pair 20 to 150 rises by 130, so pheavy is 1. Both 150 and 160
     * exceed the threshold, so pcntx00 is 2.
     */
    private void statSpeedTest(ControllerInfo info, HashMap<String, String> paramMap) {
        if (info.ping > 0
                && SpeedTestStatTask.isTaskValid(mSpeedTestStatTask)) {
            List<Short> delayList = mSpeedTestStatTask.getSpeedTestResultList();
            long heavy = 0, cntx00 = 0;//重度卡顿统计，低帧超时统计
            // The loop stops one element short of the end so that index + 1 stays in range. The
            // last element's threshold check is done separately below.
            for (int index = 0; index < delayList.size() - 1; ++index) {
                if (delayList.get(index + 1) - delayList.get(index) >= 100) {
                    heavy++;
                }
                if (delayList.get(index) > info.pcntx00) {
                    cntx00++;
                }
            }
            if (delayList.size() > 0) {
                if (delayList.get(delayList.size() - 1) > info.pcntx00) {
                    cntx00++;
                }
            }

            // Collections.min and Collections.max throw NoSuchElementException on an empty list,
            // which is why the empty case is handled separately.
            if (delayList.isEmpty()) {
                paramMap.put("pmin", "-1");
                paramMap.put("pmax", "-1");
            } else {
                paramMap.put("pmin", String.valueOf(Collections.min(delayList)));//最小时延
                paramMap.put("pmax", String.valueOf(Collections.max(delayList)));//最大时延
            }
            paramMap.put("pavg", String.valueOf(mSpeedTestStatTask.getCurAvgDelay()));//平均时延
            paramMap.put("pheavy", String.valueOf(heavy));//卡顿时延
            // plost is the size of the result list minus the size of the task's delay list. pavg
            // is taken directly from the task.
            paramMap.put("plost", String.valueOf(
                    mSpeedTestStatTask.getSpeedTestResultList().size() -
                            mSpeedTestStatTask.getDelayList().size()));//丢包数
            paramMap.put("ptotal", String.valueOf(mSpeedTestStatTask.getSpeedTestResultList().size()));//总包数
            paramMap.put("pcntx00", String.valueOf(cntx00));//自定义卡顿次数
        } else {
            paramMap.put("pmin", "-1");
            paramMap.put("pmax", "-1");
            paramMap.put("pavg", "-1");
            paramMap.put("pheavy", "-1");
            paramMap.put("plost", "-1");
            paramMap.put("ptotal", "-1");
            paramMap.put("pcntx00", "-1");
        }
    }

    /****** GEMEvent 相关代码 ******/
    private void reportEvent(String eventType, Map<String, String> paramMap) {
        mGemReportHelper.reportEvent(eventType, paramMap);
    }

    /**
     * For each statistic whose controller value is 2, sends one gsdk_report_eventList event. The
     * event holds tag, time and etime, a listname, and the samples as comma-separated text split
     * across the keys list0, list1 and so on. An empty source produces a single empty "list" key.
     * An exception stops the remaining events and is only logged.
     */
    private void reportGsdkList(ControllerInfo info, String sceneType,String timeString,String etimeString) {
        try {
            // cpu == 2 sends four detail events: process CPU rate, CPU temperature, GPU
            // temperature and GPU usage. The total CPU rate has no detail event.
            if(info.cpu == 2){//CPU统计明细数据日志上报
                //进程CPU使用率
                HashMap<String, String> listCpuMap = new HashMap<>();
                listCpuMap.put("tag", sceneType);
                listCpuMap.put("time", timeString);
                listCpuMap.put("etime", etimeString);
                // A value is added to the current chunk unless the chunk's length plus the value's
                // digits would exceed 1024. In that case the chunk is stored under list+count and
                // a new chunk starts with the value. The trailing comma is not counted, so a chunk
                // can reach 1025 characters. Once count passes 45 the loop stops and the open
                // chunk is dropped, so at most list0 to list45 are sent.
                if(null != processCpuRateList && processCpuRateList.size()!=0){
                    int count = 0;
                    //listKey
                    String listKey = "list";
                    String cpuProcessList = "";
                    for(int temp : processCpuRateList){
                        if((cpuProcessList.length()+String.valueOf(temp).length())>1024){
                            listCpuMap.put(listKey+count,cpuProcessList);
                            cpuProcessList= String.valueOf(temp)+",";
                            count++;
                        }
                        else{
                            cpuProcessList = cpuProcessList + String.valueOf(temp)+",";
                        }
                        if(count>45)
                            break;
                    }
                    if(cpuProcessList.length() > 0 && count <=45){
                        listCpuMap.put(listKey+count,cpuProcessList);
                    }
                }else{
                    listCpuMap.put("list", "");
                }
                listCpuMap.put("listname","cpu_list");
                listCpuMap.put("xg", DevicesInfo.getNetworkName(mContext));

                reportEvent("gsdk_report_eventList", listCpuMap);
                //CPU温度
                HashMap<String, String> listCpuTempMap = new HashMap<>();
                listCpuTempMap.put("tag", sceneType);
                listCpuTempMap.put("time", timeString);
                listCpuTempMap.put("etime", etimeString);
                if(null != cpuTempList && cpuTempList.size()!=0){
                    int cout= 0;
                    String listKey = "list";
                    String cpuTempList2 = "";
                    for(int temp : cpuTempList){
                        if((cpuTempList2.length()+String.valueOf(temp).length())>1024){
                            listCpuTempMap.put(listKey+cout,cpuTempList2);
                            cpuTempList2= String.valueOf(temp)+",";
                            cout++;
                        }
                        else{
                            cpuTempList2 = cpuTempList2+String.valueOf(temp) + ",";
                        }
                        if(cout>45)
                            break;
                    }
                    if(cpuTempList2.length() > 0 && cout <=45){
                        listCpuTempMap.put(listKey+cout,cpuTempList2);
                    }
                }else{
                    listCpuTempMap.put("list", "");
                }
                listCpuTempMap.put("listname","cpu_temp_list");
                listCpuTempMap.put("xg", DevicesInfo.getNetworkName(mContext));
                reportEvent("gsdk_report_eventList", listCpuTempMap);
                //GPU温度
                HashMap<String, String> listGpuTempMap = new HashMap<>();
                listGpuTempMap.put("tag", sceneType);
                listGpuTempMap.put("time", timeString);
                listGpuTempMap.put("etime", etimeString);
                if(null != gpuTempList && gpuTempList.size()!=0){
                    int cout= 0;
                    String listKey = "list";
                    String gpuTempList2 = "";
                    for(int temp : gpuTempList){
                        if((gpuTempList2.length()+String.valueOf(temp).length())>1024){
                            listGpuTempMap.put(listKey+cout,gpuTempList2);
                            gpuTempList2= String.valueOf(temp)+",";
                            cout++;
                        }
                        else{
                            gpuTempList2 = gpuTempList2+String.valueOf(temp) + ",";
                        }
                        if(cout>45)
                            break;
                    }
                    if(gpuTempList2.length() > 0 && cout <=45){
                        listGpuTempMap.put(listKey+cout,gpuTempList2);
                    }
                }else{
                    listGpuTempMap.put("list", "");
                }
                listGpuTempMap.put("listname","gpu_temp_list");
                listGpuTempMap.put("xg", DevicesInfo.getNetworkName(mContext));
                reportEvent("gsdk_report_eventList", listGpuTempMap);

                //GPU利用率
                HashMap<String, String> listGpuUtilizationMap = new HashMap<>();
                listGpuUtilizationMap.put("tag", sceneType);
                listGpuUtilizationMap.put("time", timeString);
                listGpuUtilizationMap.put("etime", etimeString);
                if(null != mGPUusageList && mGPUusageList.size()!=0){
                    int cout= 0;
                    String listKey = "list";
                    String mGPUusageList2 = "";
                    for(int temp : mGPUusageList){
                        if((mGPUusageList2.length()+String.valueOf(temp).length())>1024){
                            listGpuUtilizationMap.put(listKey+cout,mGPUusageList2);
                            mGPUusageList2= String.valueOf(temp)+",";
                            cout++;
                        }
                        else{
                            mGPUusageList2 = mGPUusageList2+String.valueOf(temp) + ",";
                        }
                        if(cout>45)
                            break;
                    }
                    if(mGPUusageList2.length() > 0 && cout <=45){
                        listGpuUtilizationMap.put(listKey+cout,mGPUusageList2);
                    }
                }else{
                    listGpuUtilizationMap.put("list", "");
                }
                listGpuUtilizationMap.put("listname","gpu_usage_list");
                listGpuUtilizationMap.put("xg", DevicesInfo.getNetworkName(mContext));
                reportEvent("gsdk_report_eventList", listGpuUtilizationMap);
            }

            // Only process memory is sent as detail; availMemList has no detail event.
            if(info.mem == 2){//内存统计明细数据日志上报
                HashMap<String, String> listMemMap = new HashMap<>();
                listMemMap.put("tag", sceneType);
                listMemMap.put("time", timeString);
                listMemMap.put("etime", etimeString);
                if(null != processMemList && processMemList.size()!=0){
                    int count = 0;
                    //listKey
                    String listKey = "list";
                    String memProcessList = "";
                    for(long mem : processMemList){
                        if((memProcessList.length()+String.valueOf(mem).length())>1024){
                            listMemMap.put(listKey+count,memProcessList);
                            memProcessList= String.valueOf(mem)+",";
                            count++;
                        }
                        else{
                            memProcessList = memProcessList + String.valueOf(mem)+",";
                        }
                        if(count>45)
                            break;
                    }
                    if(memProcessList.length() > 0 && count <=45){
                        listMemMap.put(listKey+count,memProcessList);
                    }
                }else{
                    listMemMap.put("list", "");
                }
                listMemMap.put("listname","mem_list");
                listMemMap.put("xg", DevicesInfo.getNetworkName(mContext));
                reportEvent("gsdk_report_eventList", listMemMap);
            }

            // The fps detail splits the externally supplied mFpsdots text instead of reading a
            // sample list, and this event carries no xg key.
            if(info.fps == 2){//FPS统计明细数据日志上报
                HashMap<String, String> listFpsMap = new HashMap<>();
                listFpsMap.put("tag", sceneType);
                listFpsMap.put("time", timeString);
                listFpsMap.put("etime", etimeString);

                StringBuilder fpsList1 = new StringBuilder();
                String[] temp = null;
                // Only text that contains a comma is split. Single-value text without a comma,
                // like null or empty text, produces an empty "list" key.
                if(mFpsdots !=null && mFpsdots.contains(",")) {
                 temp = mFpsdots.split(",");
                }
                //listKey
                String listKey = "list";
                int count = 0;
                if(null != temp && temp.length!=0){
                    for (String temp2 : temp){
                        if((fpsList1.length()+temp2.length())>1024){
                            listFpsMap.put(listKey+count,fpsList1.toString());
                            fpsList1 = new StringBuilder(temp2+",");
                            count++;
                        }
                        else{
                            fpsList1.append(temp2);
                            fpsList1.append(",");
                        }
                        if(count>45)
                            break;
                    }

                    if(fpsList1.length() > 0 && count <=45){
                        listFpsMap.put(listKey+count,fpsList1.toString());
                    }
                }else{
                    listFpsMap.put("list", fpsList1.toString());
                }
                listFpsMap.put("listname","fps_list");
                reportEvent("gsdk_report_eventList", listFpsMap);
            }
            // ping == 2 also sends the signal and WiFi link-speed details, so those events depend
            // on the ping setting rather than on wifi or signal_cycle.
            if(info.ping == 2){
                //测速udp包时延明细数据日志上报
                HashMap<String, String> pingListMap = new HashMap<>();
                pingListMap.put("tag", sceneType);
                pingListMap.put("time", timeString);
                pingListMap.put("etime", etimeString);
                // If the returned list is null or empty, the event carries an empty "list" key.
                List<Short> delayList2 = mSpeedTestStatTask.getSpeedTestResultList();
                if(null != delayList2 && delayList2.size()!=0){
                    int count = 0;
                    //listKey
                    String listKey = "list";
                    String speedTestResultList = "";
                    for(short temp : delayList2){
                        if((speedTestResultList.length()+String.valueOf(temp).length())>1024){
                            pingListMap.put(listKey+count,speedTestResultList);
                            speedTestResultList= String.valueOf(temp)+",";
                            count++;
                        }
                        else{
                            speedTestResultList = speedTestResultList + String.valueOf(temp)+",";
                        }
                        if(count>45)
                            break;
                    }
                    if(speedTestResultList.length() > 0 && count <=45){
                        pingListMap.put(listKey+count,speedTestResultList);
                    }
                }else{
                    pingListMap.put("list", "");
                }
                pingListMap.put("listname","udp_list");
                pingListMap.put("xg", DevicesInfo.getNetworkName(mContext));
                reportEvent("gsdk_report_eventList", pingListMap);
                //信号强度明细数据日志上报
                HashMap<String, String> listSignalMap = new HashMap<>();
                listSignalMap.put("tag", sceneType);
                listSignalMap.put("time", timeString);
                listSignalMap.put("etime", etimeString);
                if(null != signalList && signalList.size()!=0){
                    int count = 0;
                    //listKey
                    String listKey = "list";
                    String signalList2 = "";
                    for(long signal : signalList){
                        if((signalList2.length()+String.valueOf(signal).length())>1024){
                            listSignalMap.put(listKey+count,signalList2);
                            signalList2= String.valueOf(signal)+",";
                            count++;
                        }
                        else{
                            signalList2 = signalList2 + String.valueOf(signal)+",";
                        }
                        if(count>45)
                            break;
                    }
                    if(signalList2.length() > 0 && count <=45){
                        listSignalMap.put(listKey+count,signalList2);
                    }
                }else{
                    listSignalMap.put("list", "");
                }
                listSignalMap.put("listname","signal_list");
                listSignalMap.put("xg", DevicesInfo.getNetworkName(mContext));
                reportEvent("gsdk_report_eventList", listSignalMap);
                //wifi链接速度明细数据日志上报
                HashMap<String, String> wifiLinkSpeedListMap = new HashMap<>();
                wifiLinkSpeedListMap.put("tag", sceneType);
                wifiLinkSpeedListMap.put("time", timeString);
                wifiLinkSpeedListMap.put("etime", etimeString);
                if(null != wifiLinkSpeedList && wifiLinkSpeedList.size()!=0){
                    int count = 0;
                    //listKey
                    String listKey = "list";
                    String wifiLinkSpeedList2 = "";
                    for(long wifiLinkSpeed : wifiLinkSpeedList){
                        if((wifiLinkSpeedList2.length()+String.valueOf(wifiLinkSpeed).length())>1024){
                            wifiLinkSpeedListMap.put(listKey+count,wifiLinkSpeedList2);
                            wifiLinkSpeedList2= String.valueOf(wifiLinkSpeed)+",";
                            count++;
                        }
                        else{
                            wifiLinkSpeedList2 = wifiLinkSpeedList2 + String.valueOf(wifiLinkSpeed)+",";
                        }
                        if(count>45)
                            break;
                    }
                    if(wifiLinkSpeedList2.length() > 0 && count <=45){
                        wifiLinkSpeedListMap.put(listKey+count,wifiLinkSpeedList2);
                    }
                }else{
                    wifiLinkSpeedListMap.put("list", "");
                }
                wifiLinkSpeedListMap.put("listname","link_speed_list");
                wifiLinkSpeedListMap.put("xg", DevicesInfo.getNetworkName(mContext));
                reportEvent("gsdk_report_eventList", wifiLinkSpeedListMap);
            }

        } catch (Exception e) {
            GPMLogger.e("reportGsdkList error:"+e.getMessage());
        }
    }

    /**
     * Stops and drops the executor, drops the battery getter, and releases the speed task unless
     * it is HAVE_NOT_STARTED, then puts HAVE_NOT_STARTED back. Finally it empties every sample
     * list without setting any of them to null.
     */
    private void helpGC() {
        if (null != mScheduledExecutor) {
            // endCollect has already called shutdownNow, and calling it a second time is allowed.
            // The null check covers an executor that was never created.
            mScheduledExecutor.shutdownNow();
            mScheduledExecutor = null;
        }
        if (null != mMaxBatteryTemperatureGetter) {
            mMaxBatteryTemperatureGetter = null;
        }
        // After the reset, the next startCollect's release call and isTaskValid check start from
        // HAVE_NOT_STARTED rather than from an already released task.
        if (SpeedTestStatTask.HAVE_NOT_STARTED != mSpeedTestStatTask) {
            if (null != mSpeedTestStatTask) {
                mSpeedTestStatTask.release();
            }
            mSpeedTestStatTask = SpeedTestStatTask.HAVE_NOT_STARTED;
        }
        if(availMemList!=null){
            availMemList.clear();
        }
        if(processMemList!=null){
            processMemList.clear();
        }
        if(totalCpuRateList!=null){
            totalCpuRateList.clear();
        }
        if(processCpuRateList!=null){
            processCpuRateList.clear();
        }
        if(cpuTempList!=null){
            cpuTempList.clear();
        }
        if(gpuTempList!=null){
            gpuTempList.clear();
        }
        if(mGPUusageList!=null){
            mGPUusageList.clear();
        }
        if(gateDelayList!=null){
            gateDelayList.clear();
        }
        if(mobileSignalList!=null){
            mobileSignalList.clear();
        }
        if(signalList!=null){
            signalList.clear();
        }
        if(wifiLinkSpeedList!=null){
            wifiLinkSpeedList.clear();
        }
    }

    /**
     * Clamps to the range 0..10000 before the int cast: -5 becomes 0, 12000 becomes 10000, and
     * values in range pass through unchanged.
     */
    private int correctCpuValue(long cpu){
        cpu = cpu<0?0:cpu;
        cpu = cpu>10000?10000:cpu;
        return (int)(cpu);
    }

    /**
     * Samples memory and CPU figures in one pass on the executor thread. The mem and cpu flags are
     * copied at construction, so changes to ControllerInfo during a session do not affect this
     * timer.
     */
    private class MyCPUTimer implements Runnable {
        private int mem, cpu;
        public MyCPUTimer(ControllerInfo info) {
            this.mem = info.mem;
            this.cpu = info.cpu;
        }
        @Override
        public void run() {
            long availMem;
            long processMem;
            int totalCpuRate;
            int processCpuRate;
            // The memory lists are appended without a null check. initDataContainers creates them
            // before the timer is scheduled, and helpGC only clears them.
            if (mem > 0) {
                availMem = SystemInfo.getAvailableMemory(mContext);
                availMemList.add(availMem);
                processMem = SystemInfo.getProcessMemory(mContext);
                processMemList.add(processMem);
            }
            // Each CPU-side list gets exactly one sample per run, so the lists share the same
            // length and index i in each comes from the same run.
            if (cpu > 0) {
                if(totalCpuRateList != null) {
                    totalCpuRate = (int) SystemInfo.getTotalCPURate();
                    totalCpuRateList.add(totalCpuRate);
                }
                if(processCpuRateList != null){
                    processCpuRate = (int)SystemInfo.getProcessCPURate();
                    processCpuRateList.add(processCpuRate);
                }
                if(cpuTempList != null){
                    int cpu_temp = (int)SystemInfo.getCPUTemperature();
                    cpuTempList.add(cpu_temp);
                }
                if(gpuTempList != null){
                    int gpu_temp = (int)SystemInfo.getGPUTemperature();
                    gpuTempList.add(gpu_temp);
                }
                if(mGPUusageList != null) {
                    int gpu_utilization = SystemInfo.getGPUUsage();
                    mGPUusageList.add(gpu_utilization);
                }
            }
        }
    }

    /**
     * Records either WiFi or mobile signal samples, depending on the network type captured at
     * start.
     */
    private class MySignalTimer implements Runnable {
        private int wifi;
        private int state;
        /**
         * state is the network type read once in startCollect, and the timer keeps it even if the
         * network changes.
         */
        public MySignalTimer(ControllerInfo info, int state) {
            this.wifi = info.wifi;
            this.state = state;
        }
        @Override
        public void run() {
            // 网络状态4为wifi
            if (wifi > 0 && state == 4) {
                // On WiFi with the wifi flag set, the RSSI goes into both mWifiRssi and
                // signalList, and the link speed goes into wifiLinkSpeedList.
                mWifiRssi = DevicesInfo.getWifiRssi(mContext);
                if(signalList != null){
                    signalList.add(mWifiRssi);
                }
                if(wifiLinkSpeedList != null){
                    int wifiLinkSpeed = DevicesInfo.getWifiLinkSpeed(mContext);
                    wifiLinkSpeedList.add(wifiLinkSpeed);
                }
            }else if (DevicesInfo.isNetworkConnected(mContext) && state != 4) {
                // When connected and not on WiFi, the signal level goes into both mobileSignalList
                // and signalList. WiFi with the wifi flag off matches neither branch, so nothing
                // is recorded.
                int rssi = DevicesInfo.getSignalLevel();
                if(mobileSignalList != null){
                    mobileSignalList.add(rssi);
                }
                if(signalList != null){
                    signalList.add(rssi);
                }
            }
        }
    }

    /**
     * Keeps the highest battery temperature seen across runs. It is static, so it sees only the
     * context passed in, and endCollect reads mMaxBatteryTemperature directly.
     */
    private static class MaxBatteryTemperatureGetter implements Runnable {
        private Context mContext;
        /**
         * Starts at Float.MIN_VALUE, the smallest positive float, so the first positive reading
         * replaces it.
         */
        private AtomicFloat mMaxBatteryTemperature = new AtomicFloat(Float.MIN_VALUE);
        private static final int MAX_RETRY_TIMES = 10;
        public MaxBatteryTemperatureGetter(Context context) {
            mContext = context;
        }
        @Override
        public void run() {
            // Takes the larger of the stored maximum and a fresh reading: a stored 36.5 and a
            // reading of 38.0 give 38.0.
            float batteryTemperatureOld = mMaxBatteryTemperature.get();
            float batteryTemperatureNew = Math.max(
                    SystemInfo.getBatteryTemperature(mContext),
                    batteryTemperatureOld);
            // 无锁CAS更新，失败时重试
            int retryTimes = 0;
            // The loop has no body. Its condition retries compareAndSet against the same old value
            // until it succeeds or MAX_RETRY_TIMES (10) attempts have failed.
            while (retryTimes++ < MAX_RETRY_TIMES
                    && !mMaxBatteryTemperature.compareAndSet(batteryTemperatureOld, batteryTemperatureNew));
        }
    }
}
