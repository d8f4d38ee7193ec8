/*
 * Runs a network-measurement SDK as one shared instance. init, initByXid or initBase checks the
 * caller's input, stores the identity and host, loads the control config once (from a local file
 * or an HTTP request) and queues a bootstrap AutoInitTask. start() then runs queued tasks on a
 * single background worker until none is pending or stop() clears runningFlag. ControlConfig
 * decides whether task running, QoS and local monitoring are allowed. The QoS and detection entry
 * points each start a one-shot thread that sends its results to ReportBase and to an optional
 * callback, and the detection methods refuse to run until init has stored a context.
 */
package com.belmeno.tgpatask;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.belmeno.tgpatask.transceivertool.command.TNetCommandTask;
import com.belmeno.tgpatask.transceivertool.command.autotask.AutoInitTask;
import com.belmeno.tgpatask.transceivertool.constant.ErrorCode;
import com.belmeno.tgpatask.transceivertool.constant.SceneID;
import com.belmeno.tgpatask.transceivertool.constant.TaskStatus;
import com.belmeno.tgpatask.transceivertool.cpp.NativeManager;
import com.belmeno.tgpatask.transceivertool.json.BaseConfig;
import com.belmeno.tgpatask.transceivertool.json.ControlConfig;
import com.belmeno.tgpatask.transceivertool.json.NetworkInfoParam;
import com.belmeno.tgpatask.transceivertool.json.QosStrategyReq;
import com.belmeno.tgpatask.transceivertool.local.IpInfoQuery;
import com.belmeno.tgpatask.transceivertool.local.LocalTaskFactory;
import com.belmeno.tgpatask.transceivertool.local.NetworkInfo;
import com.belmeno.tgpatask.transceivertool.local.NetworkInfoCallback;
import com.belmeno.tgpatask.transceivertool.local.PingMonitor;
import com.belmeno.tgpatask.transceivertool.local.QosService;
import com.belmeno.tgpatask.transceivertool.report.ReportBase;
import com.belmeno.tgpatask.transceivertool.util.AESUtil;
import com.belmeno.tgpatask.transceivertool.util.AppUtil;
import com.belmeno.tgpatask.transceivertool.util.BaseStationManager;
import com.belmeno.tgpatask.transceivertool.util.CosSigUtil;
import com.belmeno.tgpatask.transceivertool.util.FileUtil;
import com.belmeno.tgpatask.transceivertool.util.HttpUtil;
import com.belmeno.tgpatask.transceivertool.util.LocationUtil;
import com.belmeno.tgpatask.transceivertool.util.LogUtil;
import com.belmeno.tgpatask.transceivertool.util.NetUtil;
import com.belmeno.tgpatask.transceivertool.util.NetworkChangeMonitor;
import com.belmeno.tgpatask.transceivertool.util.StringUtil;
import com.belmeno.tgpatask.transceivertool.util.TaskCacheManager;
import com.belmeno.tgpatask.transceivertool.util.ThreadPoolManager;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callers reach this class only through getInstance(), because the constructor is private.
 */
public class TransceiverManager {
    /**
     * initBase replaces this only when a non-empty userid is passed, so a call through initByXid
     * keeps any earlier value; it is sent as open_id in the cloud-control request.
     */
    public String openid = "";
    /**
     * Holds the same text that getVersion() returns, but getVersion() returns its own literal and
     * never reads this field.
     */
    public String version = "1.3.5.4";
    /**
     * initBase sets this to the context's package name, and start() refuses to run while it is
     * null.
     */
    public String appid = "";

    /**
     * initBase accepts an xid only when it has at least 32 characters; a shorter xid leaves the
     * previous value in place.
     */
    public String xid = "";
    /**
     * refreshNetworkInfo rewrites this field and netaccesstype; startQos goes ahead only when
     * netaccesstype is exactly "4G" or "5G".
     */
    public String netprottype = "";
    public String netaccesstype = "";
    public String localDns4 = null;
    public String localDns6 = null;
    public String localIp4 = null;
    public String localIp6 = null;
    public String randomUrl = null;
    private final String tag = "TGPATask";
    private Context mContext = null;
    /**
     * startLocalMonitor creates this on first use and stopLocalMonitor sets it back to null, so
     * every monitor run after a stop gets a fresh PingMonitor.
     */
    private PingMonitor pingMonitorInstance = null;
    // 添加用于rtt检测的域名
    public String rttDomain = null;
    // 添加rttid
    public String rttEventId = "";
    // rtt检测任务取消标志位
    private boolean isDetectDelayCancelFlag = false;
    /**
     * INSTANCE is built the first time getInstance touches this holder class, and JVM class
     * initialization runs that creation once, even when several threads call at the same moment.
     */
    private static class TaskManagerInstance {
        private static final TransceiverManager INSTANCE = new TransceiverManager();
    }

    private ArrayList<TNetCommandTask> taskList;

    private TransceiverManager() {
        this.taskList = new ArrayList<>();
        // Starting at zero lets the 10-second throttle in rebuildTaskList pass on its first call,
        // because the current time in milliseconds is far above 10000.
        this.lastQueryTaskCloudTime = 0;
        this.signalPipeCallback = null;
        this.mThread = null;
        this.runningFlag = false;
        // The scene stays START until initBase replaces it with the scene of the entry point the
        // caller used.
        this.scene = SceneID.START.getSceneID();
        this.baseConfig = new BaseConfig();
        this.controlConfig = new ControlConfig();
        this.hasInitInnerModule = false;
        // detectNetDelayInfo resolves this host when the caller gives no IPs; the host must be at
        // least 5 characters long or that method rejects the call.
        this.rttDomain = "speed-test.gamematrix.qq.com";
    }

    public ControlConfig getControlConfig() {
        return controlConfig;
    }

    public static TransceiverManager getInstance() {
        return TaskManagerInstance.INSTANCE;
    }

    public long lastQueryTaskCloudTime;
    /**
     * This is the default callback for the one-argument localTaskApi and localTaskTapd overloads,
     * and for the QoS notifications sent by startQos and stopQos. It stays null until
     * registerCallback sets it.
     */
    public VmpCallback signalPipeCallback;
    private Thread mThread;
    /**
     * This is the worker loop's run condition: start() sets it to true before launching the thread
     * and stop() clears it. The worker checks it only between tasks, so a task that is running
     * finishes before the loop ends.
     */
    private boolean runningFlag;
    public String scene;
    private BaseConfig baseConfig;
    private ControlConfig controlConfig;
    /**
     * Declared volatile so that the early-return check in initInnerModule sees a value written by
     * an earlier caller; the method is also synchronized, so two callers cannot both load the
     * config.
     */
    private volatile boolean hasInitInnerModule;

    /**
     * Parses the JSON into the shared BaseConfig, whose host is the base of every HTTP request
     * this class builds.
     */
    public synchronized void setTaskConfig(String taskConfig) {
        baseConfig.parseJson(taskConfig);
    }

    public BaseConfig getBaseConfig() {
        return baseConfig;
    }

    /**
     * Changes only the stored scene. AutoInitTasks built later by initBase or rebuildTaskList take
     * this value when they are constructed.
     */
    public void updateScene(String scene) {
        this.scene = scene;
    }

    /**
     * Level 2 is the same level that initBase turns on when it finds the debug log file.
     */
    public void enableDebugMode() {
        LogUtil.setLevel(2);
    }

    /**
     * Entry point for a user id. It rejects an empty userid, an empty url or a null context, then
     * passes everything on with the MAIN_UI scene.
     */
    public synchronized void init(String userid, String url, Context context) {
        if (TextUtils.isEmpty(userid)) {
            Log.e(tag, "userid is null!");
            return;
        }

        if (TextUtils.isEmpty(url)) {
            Log.e(tag, "domain is null!");
            return;
        }

        if (context == null) {
            Log.e(tag, "context is null!");
            return;
        }

        initBase(userid, "", url, context, SceneID.MAIN_UI.getSceneID());
    }

    /**
     * Entry point for an xid. It does not check the url itself; initBase rejects a url that is
     * empty or shorter than 3 characters. initBase stores the xid only if it has at least 32
     * characters, but it still completes init when the xid is shorter.
     */
    public synchronized void initByXid(String xid, String url, Context context) {
        if (TextUtils.isEmpty(xid)) {
            Log.e(tag, "xid is null!");
            return;
        }

        if (context == null) {
            Log.e(tag, "context is null!");
            return;
        }

        // add for priority of start task
        scene = SceneID.START.getSceneID();

        initBase("", xid, url, context, SceneID.START.getSceneID());
    }

    /**
     * Shared initialization path. It is not synchronized on its own; when init or initByXid calls
     * it, it runs under their lock.
     */
    public void initBase(String userid, String xid, String url, Context context, String scene) {
        // At least one of userid and xid must be non-empty; for example init passes ("u1", "") and
        // initByXid passes ("", xid).
        if (TextUtils.isEmpty(userid) && TextUtils.isEmpty(xid)) {
            Log.e(tag, "userid is null!");
            return;
        }

        if (context == null) {
            Log.e(tag, "context is null!");
            return;
        }

        if (TextUtils.isEmpty(url) || url.length() < 3) {
            Log.e(tag, "domain is invalid!");
            return;
        }

        // An xid of 31 characters is dropped here without a message, and the previous xid (empty
        // by default) is kept.
        if (!TextUtils.isEmpty(xid) && xid.length() >= 32) {
            this.xid = xid;
        }

        if (!TextUtils.isEmpty(userid)) {
            this.openid = userid;
        }

        // The check above already guarantees the url is non-empty here, so the host is replaced on
        // every successful call.
        if (!TextUtils.isEmpty(url)) {
            baseConfig.setHost(url);
        }

        // The context and AppUtil must be set before initInnerModule runs, because it builds the
        // cloud-config file path from mContext and may start the HTTP request that reads package
        // information through it.
        mContext = context;
        AppUtil.init(context);
        this.scene = scene;
        appid = mContext.getPackageName();

        // If this log file exists under the external files directory, level-2 logging stays on for
        // the rest of the run, just as with enableDebugMode.
        String logPath = String.format("%s/TGPA/Log/%s", FileUtil.getExFileDir(mContext), "vmpdebug.log");
        if (LogUtil.checkDebugLogFile(logPath)) {
            Log.d(tag, "found log file. logfile path: " + logPath);
            LogUtil.setLevel(2);
        }

        // This runs only once per process. Later init calls skip config loading, so
        // re-initializing with a new host does not fetch cloud control again.
        initInnerModule();

        // The bootstrap task is queued only while the list is empty, so repeated init calls add
        // nothing. An index of -1 tells addTaskList to append.
        if (taskList.size() == 0) {
            HashMap<String, String> param = new HashMap<>();
            TNetCommandTask initTask = new AutoInitTask("sdk", 0L, "sdk", param, scene);
            addTaskList(-1, initTask);
        }

        // When the config came from the local file it was parsed synchronously above. On the HTTP
        // path the parsing happens on another thread, so this check sees only what that thread has
        // parsed so far.
        if (controlConfig != null && controlConfig.getTaskAvailable()) {
            // delayStartTime is in seconds. A value of 5 schedules start() 5000 ms later on a
            // Timer thread, 0 starts at once on the calling thread, and a negative value leaves
            // the start to a later explicit start() call.
            int delay = controlConfig.getDelayStartTime();
            if (delay > 0) {
                new Timer().schedule(new TimerTask() {

                    @Override
                    public void run() {
                        // Throwable is caught so that a failure inside start() does not end the
                        // Timer thread with an uncaught error; the error is dropped.
                        try {
                            LogUtil.debug("init task will exe after %d seconds", delay);
                            start();
                        } catch (Throwable e) {
                        }
                    }
                }, delay * 1000L);
            } else if (delay == 0) {
                start();
            } else {
                LogUtil.debug("init task will exe after from login to lobby.");
            }
        }

        // This log line prints the userid argument rather than this.openid, so after initByXid it
        // shows an empty value.
        LogUtil.i(tag, String.format("init over. version=%s, url=%s, xid=%s, openid=%s, appid=%s, scene=%s",
                getVersion(), getBaseConfig().getHost(), xid, userid, appid, scene));

        // initMethod carries the scene stored above: MAIN_UI when called from init and START when
        // called from initByXid.
        HashMap<String, String> reportParam = new HashMap<>();
        reportParam.put("initMethod", this.scene);
        ReportBase.report("init", reportParam);
    }

    /**
     * Loads the control config once per process. A config file on external storage takes
     * precedence; without one, a background HTTP request is made instead. The flag is set even
     * when the file fails to parse or the request fails, so this path never retries.
     */
    private synchronized void initInnerModule() {
        if (hasInitInnerModule) {
            LogUtil.d(tag, "inner module has been inited, don't repeat!");
            return;
        }

        // These singletons are initialized here, before the config is loaded, and only once
        // because of the flag check above.
        ReportBase.getInstance().init();
        TaskCacheManager.getInstance().init();
        ThreadPoolManager.getInstance().init();

        String cloudconfig = String.format("%s/%s", FileUtil.getExFileDir(mContext), "TGPA/.tgpacloud");
        if (FileUtil.checkFileExsits(cloudconfig)) {
            try {
                LogUtil.i(tag, "get tgpacloud config by local file success.");
                // The file may hold plain JSON or encrypted text, and parseCloudConfig works out
                // which. Exceptions are swallowed, and controlConfig then keeps its previous
                // values.
                parseCloudConfig(FileUtil.getStringFromFile(cloudconfig));
            } catch (Exception e) {
            }

        } else {
            getCloudControl();
        }

        hasInitInnerModule = true;
    }

    private int getUnExecuteTaskNum() {
        int unexecuteTaskNum = 0;
        for (TNetCommandTask task : this.taskList) {
            if (task.status == TaskStatus.TODO.getKey()
                    || task.status == TaskStatus.DOING.getKey()
                    || task.status == TaskStatus.REDO.getKey()) {
                unexecuteTaskNum++;
            }
        }

        return unexecuteTaskNum;
    }

    /**
     * Replaces the default callback. Passing null makes the one-argument localTask overloads log
     * and return, and stops the QoS notifications.
     */
    public synchronized void registerCallback(VmpCallback callback) {
        this.signalPipeCallback = callback;
    }

    /**
     * The worker thread calls this first. It resets the queue to one fresh AutoInitTask only when
     * three guards pass: no task is pending, the list has at most 100 entries, and at least 10000
     * ms have passed since lastQueryTaskCloudTime. For example, after a run has finished every
     * task, the next start() replaces the finished entries with a new bootstrap task.
     */
    private void rebuildTaskList() {
        int unexecuteTaskNum = getUnExecuteTaskNum();
        if (unexecuteTaskNum > 0) {
            LogUtil.d(tag, String.format(Locale.ENGLISH, "failed, unexecuteTaskNum(%d) is not 0", unexecuteTaskNum));
            return;
        }

        // check tasklistsize
        if (taskList.size() > 100) {
            LogUtil.d(tag, String.format(Locale.ENGLISH, "failed, tasklist size(%d) is too long", taskList.size()));
            return;
        }

        // check query tasklist frequently
        long nowTime = System.currentTimeMillis();
        // Example: with last = 50000 and now = 58000, 60000 > 58000 so the rebuild is refused; at
        // now = 60001 it goes ahead.
        if (lastQueryTaskCloudTime + 10000L > nowTime) {
            LogUtil.d(
                    tag,
                    String.format(Locale.ENGLISH, "failed, query too frequently; last is %d, current is %d, min is %d",
                            lastQueryTaskCloudTime, nowTime, 10000));
            return;
        }

        HashMap<String, String> param = new HashMap<>();
        // The finished entries are cleared first, so the list holds exactly one task after a
        // rebuild.
        taskList.clear();
        taskList.add(new AutoInitTask("sdk", 0L, "sdk", param, scene));
        LogUtil.i(tag, "success");
    }

    /**
     * Returns -1 when control config disables tasks; nothing is stopped then and the listeners
     * stay registered. Returns 1 if interrupting the worker threw, and 0 otherwise.
     */
    public synchronized int stop() {
        if (!controlConfig.getTaskAvailable()) {
            LogUtil.e(tag, "sdkValidable is false");
            return -1;
        }

        // The flag is cleared before the interrupt, so the worker, which checks it between tasks,
        // picks up no further task even if the running task ignores the interrupt.
        this.runningFlag = false;
        if (mThread == null) {
            LogUtil.e(tag, "任务线程并没有被开启");
        } else {
            try {
                if (mThread.isAlive()) {
                    // Thread.interrupt only sets the interrupt status; a task that never checks it
                    // keeps running until it returns to the loop.
                    mThread.interrupt();
                    LogUtil.e(tag, String.format("任务线程被强制终止,alive:%s,interrupt:%s", mThread.isAlive(), mThread.isInterrupted()));
                } else {
                    LogUtil.e(tag, "任务线程已经自动退出");
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.e(tag, String.format("任务线程终止异常:%s", e.toString()));
                // Returning here skips the listener unregistration below.
                return 1;
            }
        }
        BaseStationManager.getInstance().unregister(); //关闭注册的获取基站信息的监听器
        NetworkChangeMonitor.getInstance().unregister();  //停止注册的网络类别变化信息的监听器
        return 0;
    }

    /**
     * Needs an earlier initBase (context set, non-empty task list) and a control config that
     * allows tasks; otherwise it returns -1. If a worker is still alive, the call only registers
     * the listeners again and returns 0 without starting another thread.
     */
    public synchronized int start() {
        if (!controlConfig.getTaskAvailable()) {
            LogUtil.e(tag, "releaseTask关闭");
            return -1;
        }

        if (mThread != null) {
            LogUtil.e(tag, "mThread is not null; mThread.isAlive:" + mThread.isAlive());
        } else {
            LogUtil.e(tag, "mThread is null");
        }

        // rebuildTaskList never leaves the list empty, so this check mainly catches a start() made
        // before initBase has queued its bootstrap task.
        if (taskList.size() == 0 || mContext == null || openid == null || appid == null) {
            LogUtil.e(tag, "please init first!");
            return -1;
        }

        // Location refresh and listener registration happen on every call, even when the worker is
        // already running.
        LocationUtil.refreshLocation(mContext);
        BaseStationManager.getInstance().register(); //发起基站信息查询的监听
        NetworkChangeMonitor.getInstance().register();  //注册监听网络类别变化信息的方法

        try {
            // A finished Java thread cannot be restarted, so a dead worker is replaced with a new
            // Thread object.
            if (mThread == null || !mThread.isAlive()) {
                runningFlag = true;
                mThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Runs before the loop so that a queue holding only completed tasks can be
                        // refilled. If the rebuild is refused and nothing is pending, the loop
                        // below exits at once.
                        TransceiverManager.this.rebuildTaskList();
                        while (true) {
                            // The thread ends once stop() has cleared runningFlag or no task is
                            // left in a pending status.
                            if (!runningFlag || getUnExecuteTaskNum() <= 0) {
                                break;
                            }

                            // Each pass handles only the first pending task and then breaks, so
                            // the pending count and runningFlag are checked again before the next
                            // task.
                            for (TNetCommandTask task : taskList) {
                                if (!(task.status == TaskStatus.TODO.getKey()
                                        || task.status == TaskStatus.DOING.getKey()
                                        || task.status == TaskStatus.REDO.getKey())) {
                                    continue;
                                }

                                // If any of the three checks fails the task is not executed, but
                                // its result is still reported and its cache entry is still
                                // deleted.
                                if (task.checkState() && task.checkExecuteNum() && task.checkPramaResult()) {
                                    task.executeTask();
                                }

                                task.reportResult();

                                // Cache entries are keyed by the task ID converted to a string.
                                TaskCacheManager.getInstance().delTask(String.valueOf(task.taskID));
                                // The network fields are refreshed after every task, so they
                                // describe the current network when the next task starts.
                                refreshNetworkInfo();
                                break;
                            }
                        }
                    }
                }, "tranceiverTask");

                // 未捕获异常处理
                mThread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                    // The error is only logged. The thread then ends with runningFlag still true,
                    // and the next start() finds it dead and creates a new one.
                    @Override
                    public void uncaughtException(Thread t, Throwable e) {
                        LogUtil.e(tag, String.format("任务线程运行出现异常:%s", e.toString()));
                    }
                });

                mThread.start();
                LogUtil.e(tag, "任务线程已经被开启" + mThread.getState().toString());
            }
        } catch (Exception e) {
            // The flag is reset so that a failed launch does not leave it set for a thread that
            // never ran.
            runningFlag = false;
            LogUtil.e(tag, String.format("任务线程开启出现异常%s", e.toString()));
            return -1;
        }

        return 0;
    }

    public Context getAppContext() {
        return mContext;
    }

    /**
     * An index of -1 appends the task, and an index above 0 inserts it there, moving later tasks
     * back by one. An index of 0 or any other negative value is ignored, and an index above the
     * list size makes ArrayList throw IndexOutOfBoundsException.
     */
    public synchronized void addTaskList(int index, TNetCommandTask task) {
        if (index == -1) {
            taskList.add(task);
        } else if (index > 0) {
            taskList.add(index, task);
        }
    }

    /**
     * Reads the access type through the stored context; startQos compares the result with "4G" and
     * "5G".
     */
    public void refreshNetworkInfo() {
        this.netaccesstype = NetUtil.getNetworkState(mContext);
        this.netprottype = NetUtil.getNetworkProtocol();
    }

    /**
     * Does nothing when there is no context or when controlConfig already reports the SDK as
     * available. Otherwise the request runs on its own thread named "tranceiverControl", so
     * initInnerModule returns before any response arrives.
     */
    private void getCloudControl() {
        if (mContext == null || controlConfig.getSDKAvailable()) {
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    LogUtil.i(tag, "get tgpacloud by http");
                    HttpUtil connecter = new HttpUtil();
                    // The 3000 ms connect and read timeouts limit how long this thread waits.
                    connecter.setmConnectTimeout(3000);
                    connecter.setmReadTimeout(3000);

                    String pkgname = mContext.getPackageName();
                    String manufacturer = Build.MANUFACTURER;
                    String model = ReportBase.getInstance().getModel();
                    String osversion = Build.VERSION.RELEASE;
                    int sdkversion = Build.VERSION.SDK_INT;
                    String brand = Build.BRAND;
                    // Any exception raised here or later in this block, including
                    // NameNotFoundException, ends the thread without updating the config.
                    PackageInfo pkgInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
                    String pkgversion = pkgInfo.versionName;
                    String device = Build.DEVICE;
                    String openid = TransceiverManager.this.openid;
                    String url = String.format("https://%s/%s", getBaseConfig().getHost(), "cloudctrl/cloud_ctrl");
                    // Device and package details are sent as form fields, and the response goes
                    // through the same parser as the local file.
                    String body = "sdk_type=task&plat_type=Android&pkg_name="
                            + pkgname + "&manufacturer=" + manufacturer + "&model=" + model
                            + "&os_version=" + osversion + "&os_sdk=" + sdkversion + "&brand=" + brand
                            + "&pkg_version=" + pkgversion + "&device=" + device + "&open_id=" + openid;
                    String resp = connecter.postForm(url, body);

                    parseCloudConfig(resp);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, "tranceiverControl").start();
    }

    /**
     * Takes either plain JSON or Base64 AES ciphertext. Input that is not valid JSON is decrypted
     * with the key from NativeManager, and a null result is only logged.
     */
    private void parseCloudConfig(String in) {
        String resp = in;
        if (!StringUtil.isJSONValid(resp)) {
            resp = AESUtil.decryptFromBase64(resp,
                    NativeManager.getInstance().getKey());
        }

        if (resp != null) {
            LogUtil.i(tag, String.format("controlRes=%s", resp));

            try {
                // A JSON syntax error is caught and printed, leaving controlConfig unchanged, but
                // the feature flags below are still checked.
                JSONObject controlRes = new JSONObject(resp);

                if (controlConfig.parseJson(controlRes)) {
                    LogUtil.i(tag, "parse control config ok");
                } else {
                    LogUtil.i(tag, "parse control config fail");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // This branch only logs; tasks are started by initBase or by an explicit start() call.
            if (controlConfig.getTaskAvailable()) {
                LogUtil.i(tag, "start enq task");
            }

            // When QoS is enabled, the QoS history is cleared every time a config is parsed.
            if (controlConfig.getQosAvailable()) {
                LogUtil.i(tag, "clear qos record");
                QosService.getInstance().clearHistoryQos();
            }
        } else {
            LogUtil.i(tag, "controlRes is null");
        }

        return;
    }

    /**
     * localTaskApi and localTaskTapd both pass the same arguments to
     * LocalTaskFactory.start2Execute; their one-argument forms use the registered callback.
     */
    public void localTaskApi(String script) {
        localTaskApi(script, signalPipeCallback);
    }

    public void localTaskApi(String script, VmpCallback callback) {
        // Without a callback the script is not run at all, and the method only logs an error.
        if (callback == null) {
            LogUtil.e(tag, "the callback is null, maybe you should register first or ple check the code!");
            return;
        }

        LocalTaskFactory.start2Execute(script, callback);
    }

    public void localTaskTapd(String script) {
        localTaskTapd(script, signalPipeCallback);
    }

    public void localTaskTapd(String script, VmpCallback callback) {
        if (callback == null) {
            LogUtil.e(tag, "the callback is null, maybe you should register first or ple check the code!");
            return;
        }

        LocalTaskFactory.start2Execute(script, callback);
    }

    /**
     * Returns ERROR_CONFIG_FUNC_CLOSE when local monitoring is disabled. Otherwise it starts QoS
     * for the same IP asynchronously (QoS may skip itself without changing the return value) and
     * returns the PingMonitor's own result code.
     */
    public int startLocalMonitor(String ip, String eventid, VmpCallback callback) {
        if (!controlConfig.getLocalMonitorAvailable()) {
            LogUtil.i(tag, "localMonitor功能未打开");
            return ErrorCode.ERROR_CONFIG_FUNC_CLOSE.getKey();
        }

        startQos(ip);

        // An existing monitor is reused, so a second start without a stopLocalMonitor goes to the
        // same instance.
        if (pingMonitorInstance == null) {
            pingMonitorInstance = new PingMonitor();
        }

        return pingMonitorInstance.startMonitor(ip, eventid, callback);
    }

    /**
     * Returns ERROR_CONFIG_FUNC_CLOSE when no monitor is active, and otherwise the monitor's stop
     * result; the field is set to null so the next start creates a new monitor.
     */
    public int stopLocalMonitor() {
        int ret = ErrorCode.ERROR_CONFIG_FUNC_CLOSE.getKey();

        // An empty IP works here because stopQos cancels every QoS whatever its argument.
        stopQos("");

        if (pingMonitorInstance != null) {
            ret = pingMonitorInstance.stopMonitor();
            pingMonitorInstance = null;
        }

        return ret;
    }

    /**
     * Runs the guard checks on the caller's thread, then makes the QoS request on a new unnamed
     * thread, so the method returns before any result. The guards require an IP of at least 4
     * characters, QoS enabled, a QoS config with a non-empty type, and a current access type of
     * "4G" or "5G".
     */
    public void startQos(String ip) {
        if (ip == null || ip.length() < 4) {
            LogUtil.e(tag, "invalid host");
            return;
        }

        if (!getInstance().getControlConfig().getQosAvailable()) {
            LogUtil.i(tag, "qosService功能无法开启，qos云控未开启");
            return;
        }

        if (getInstance().getControlConfig().getQosConfig() == null) {
            LogUtil.i(tag, "qosService功能无法开启，qos配置获取失败");
            return;
        }

        if (getInstance().getControlConfig().getQosConfig().getQosType().equals("")) {
            LogUtil.i(tag, "qosService功能无法开启，qosType为空");
            return;
        }

        // The network info is refreshed right before the check, so the access type reflects the
        // current network rather than the value left by the last task.
        getInstance().refreshNetworkInfo();
        if (!getInstance().netaccesstype.equals("4G") && !getInstance().netaccesstype.equals("5G")) {
            LogUtil.i(tag, "qosService功能无法开启，当前没有使用4G或者5G网络");
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {

                // The type is read again inside the thread, so a config that changed after the
                // guard above is the one used.
                String qostype = getInstance().getControlConfig().getQosConfig().getQosType();

                // ctcc4G needs a successful token refresh to continue, qCloud refreshes and
                // continues whatever the result, cmcc4G needs no token, and any other type ends
                // the thread without a report.
                switch (qostype) {
                    case "ctcc4G":
                        if (QosService.getInstance().refreshSecurityToken()) {
                            LogUtil.i(tag, "qosService功能开启，qosType:[" + qostype + "], 当前正在使用电信4G网络");
                        } else {
                            LogUtil.i(tag, "qosService功能无法开启，当前没有使用电信4G网络");
                            return;
                        }
                        break;
                    case "qCloud":
                        QosService.getInstance().refreshSecurityToken();
                        break;
                    case "cmcc4G":
                        LogUtil.i(tag, "qosService功能开启，qosType:[" + qostype + "]");
                        break;
                    default:
                        LogUtil.i(tag, "qosService功能无法开启，qosType:[" + qostype + "] is incorrect");
                        return;
                }

                // Any existing QoS entry for this IP is removed before a new one is requested.
                QosService.getInstance().clearQosByIp(ip);

                HashMap<String, String> statReportParam = new HashMap<>();
                ArrayList<String> netData = new ArrayList<>();
                ArrayList<String> wifiInfo = null;
                String dbm = "";
                String cid = "";

                // The optional probe runs only when detection is on and both frequency and
                // duration are positive; requiring a positive frequency also keeps the division
                // below from dividing by zero.
                if (getInstance().getControlConfig().getQosConfig().isDetect() &&
                        getInstance().getControlConfig().getQosConfig().getDetectFreq() > 0 &&
                        getInstance().getControlConfig().getQosConfig().getDetectDuration() > 0) {
                    try {
                        // interval is the integer spacing between probes: a duration of 1000 with
                        // a frequency of 10 gives 100, while a duration of 5 with a frequency of
                        // 10 gives 0 and the ping is skipped.
                        int interval = getInstance().getControlConfig().getQosConfig().getDetectDuration() / getInstance().getControlConfig().getQosConfig().getDetectFreq();
                        int count = getInstance().getControlConfig().getQosConfig().getDetectFreq();
                        int sotimeout = getInstance().getControlConfig().getQosConfig().getDetectTimeout();

                        if (interval > 0) {
                            String ret = NativeManager.getInstance().ping(ip,
                                    "123456789012345678".getBytes(),
                                    interval,
                                    count,
                                    sotimeout);
                            // netData stays empty when the probe is skipped or throws, and the
                            // request is sent anyway.
                            netData.add(ret);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtil.e(tag, String.format("prepare netData error:%s", e.toString()));
                    }
                }

                ArrayList<String> ipList = new ArrayList<>();
                ipList.add(ip);


                // report start
                statReportParam.put("netaccesstype", TransceiverManager.getInstance().netaccesstype);
                statReportParam.put("ip", ipList.toString());
                statReportParam.put("netData", netData.toString());
                statReportParam.put("dbm", dbm);
                statReportParam.put("cid", cid);

                // wifiInfo is passed as null, and dbm and cid are reported as empty strings.
                QosStrategyReq qosReq = new QosStrategyReq(ipList, netData, wifiInfo);
                HttpUtil hu = new HttpUtil();
                // The QoS server gets 10000 ms timeouts, compared with the 3000 ms used for cloud
                // control.
                hu.setmConnectTimeout(10000);
                hu.setmReadTimeout(10000);
                String resp = hu.post(String.format("https://%s/%s", getBaseConfig().getHost(), "enq/startQos"), qosReq.generatePostParam());

                // A null response is reported with ERROR_HTTP_RESP_NULL, and the callback is not
                // notified.
                if (resp == null) {
                    statReportParam.put("eventcode", ErrorCode.ERROR_HTTP_RESP_NULL.getKeyStr());
                    ReportBase.report("qosInfo", statReportParam);

                    LogUtil.e(tag, "enq qos server response is null");
                    return;
                }

                String qosTag = "";
                int duration = 0;
                ArrayList<String> referIpList = new ArrayList<>();
                HashMap<String, String> qosIpInstanceIdMap = new HashMap<>();
                String uuid = "";

                LogUtil.i(tag, "enq qos server response is " + resp);

                try {
                    JSONObject respJson = new JSONObject(resp);
                    // Fields are read only when code is 0 and data is present. Otherwise uuid and
                    // tag stay empty, duration stays 0 and the maps stay empty, so no QoS is added
                    // below, yet the run is still reported with SUCCESS.
                    if (respJson.has("code") && respJson.getInt("code") == 0 && respJson.has("data")) {
                        JSONObject data = respJson.getJSONObject("data");

                        uuid = data.getString("uuid");
                        qosTag = data.getString("tag");
                        duration = data.getInt("qosDuration");
                        // Out-of-range durations fall back to the maximum: 0 or 7200 becomes 3600,
                        // while 600 is kept.
                        if (duration > 3600 || duration < 1) {
                            duration = 3600;
                        }
                        JSONArray referIPs = data.getJSONArray("referIp");
                        for (int i = 0; i < referIPs.length(); i++) {
                            String element = referIPs.getString(i);
                            // Refer entries that are not IPv4 addresses are dropped.
                            if (NetUtil.isIPv4(element)) {
                                referIpList.add(element);
                            }
                        }
                        JSONObject qosIpInstanceMap = data.getJSONObject("qosIpInstanceIdMap");
                        Iterator<String> iterator = qosIpInstanceMap.keys();
                        while (iterator.hasNext()) {
                            String key = iterator.next();
                            String value;

                            // A value that cannot be read as a string skips only that key; the
                            // other entries still load.
                            try {
                                value = (String) qosIpInstanceMap.getString(key);
                                qosIpInstanceIdMap.put(key, value);
                            } catch (JSONException e) {
                                LogUtil.e(tag, String.format("parse qosIpInstanceMap failed:%s", e.toString()));
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtil.i(tag, String.format("parse qos server response failed:%s", e.toString()));
                    statReportParam.put("eventcode", ErrorCode.ERROR_HTTP_RESP_INVALID.getKeyStr());
                    ReportBase.report("qosInfo", statReportParam);
                    return;
                }

                // report enq result
                statReportParam.put("qosUuid", uuid);
                // QosService stores the uuid against this IP and the tag without an IP, before any
                // QoS is added.
                QosService.getInstance().setQosEventId(ip, uuid);
                QosService.getInstance().setQosEventTag(qosTag);
                statReportParam.put("qosIp", qosIpInstanceIdMap.keySet().toString());
                statReportParam.put("qosDuration", String.valueOf(duration));
                statReportParam.put("qosReferIp", referIpList.toString());
                statReportParam.put("qosTag", qosTag);

                JSONObject qosInfo = new JSONObject();
                JSONObject qosJsonInfo = new JSONObject();
                try {
                    // The payload is first filled with a zero start time and an empty duration.
                    // These are overwritten below only when QosService reports at least one IP
                    // added.
                    qosJsonInfo.put("qosState", QosService.getInstance().isQosByDevice());
                    qosJsonInfo.put("qosStartUnixTimestamp", 0);
                    qosJsonInfo.put("qosDuration", "");
                    qosJsonInfo.put("qosTag", qosTag);
                    qosJsonInfo.put("qosUuid", uuid);
                    qosInfo.put("qosInfo", qosJsonInfo);

                    if (qosIpInstanceIdMap.size() > 0 && duration > 0) {
                        // addQosInfo receives the IP-to-instance map and the duration after the
                        // clamp above.
                        ArrayList<String> rstList = QosService.getInstance().addQosInfo(qosIpInstanceIdMap, duration);
                        if (rstList != null) {
                            statReportParam.put("qosRes", rstList.toString());
                        }

                        if (rstList != null && rstList.size() >= 1) {
                            qosJsonInfo.put("qosState", QosService.getInstance().isQosByDevice());
                            // The start time is in Unix seconds: the current milliseconds divided
                            // by 1000.
                            qosJsonInfo.put("qosStartUnixTimestamp", System.currentTimeMillis() / 1000);
                            qosJsonInfo.put("qosDuration", duration);
                            qosInfo.put("qosInfo", qosJsonInfo);

                            // This only logs, and only when the single result is the requested IP,
                            // compared without regard to case.
                            if (rstList.size() == 1 && rstList.get(0).compareToIgnoreCase(ip) == 0) {
                                LogUtil.i(tag, "qosed ip has been monitored");
                            }
                        } else {
                            LogUtil.i(tag, "none ip has been qos");
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.i(tag, "Exception:" + e.toString());
                }

                // The callback receives the qosInfo JSON whether or not any QoS was added.
                if (getInstance().signalPipeCallback != null) {
                    getInstance().signalPipeCallback.notifySystemInfo(qosInfo.toString());
                }

                // report end
                statReportParam.put("eventcode", ErrorCode.SUCCESS.getKeyStr());
                ReportBase.report("qosInfo", statReportParam);
            }
        }).start();
    }

    /**
     * The ip argument is not used: every active QoS is cancelled. The method does nothing when
     * control config disables QoS, and otherwise does its work on a new thread.
     */
    public void stopQos(String ip) {
        if (!getInstance().getControlConfig().getQosAvailable()) {
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                QosService.getInstance().cancelQosAll();
                if (getInstance().signalPipeCallback != null) {
                    // The notification carries zeroed fields plus the current device QoS state, so
                    // listeners can tell that QoS has ended.
                    JSONObject qosInfo = new JSONObject();
                    JSONObject qosJsonInfo = new JSONObject();
                    try {
                        qosJsonInfo.put("qosState", QosService.getInstance().isQosByDevice());
                        qosJsonInfo.put("qosStartUnixTimestamp", 0);
                        qosJsonInfo.put("qosDuration", 0);
                        qosJsonInfo.put("qosTag", "");
                        qosJsonInfo.put("qosUuid", "");
                        qosInfo.put("qosInfo", qosJsonInfo);

                        getInstance().signalPipeCallback.notifySystemInfo(qosInfo.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                        LogUtil.i(tag, "Exception:" + e.toString());
                    }
                }
            }
        }).start();
    }

    /**
     * A new IpInfoQuery is created for each call, and its result goes to the given callback.
     */
    public void queryIpInfo(String ip, VmpCallback callback) {
        IpInfoQuery query = new IpInfoQuery();
        query.queryIpOperatorAndAttribution(ip, callback);
    }

    /**
     * Checks the parameters, then measures delay to each IP on a background thread and returns
     * SUCCESS before any result exists; later failures show up only in the callback and the
     * report. When no IPs are given it resolves rttDomain and probes every address returned.
     */
    public int detectNetDelayInfo(NetworkInfoParam param, NetworkInfoCallback networkInfoCallback) {
        int ret = ErrorCode.SUCCESS.getKey();

        if (mContext == null) {
            LogUtil.e(tag, "[TransceiverManager.detectNetDelayInfo]please init first");
            return ErrorCode.ERROR_DATA_INIT_INVALID.getKey();
        }

        LogUtil.i(tag, String.format("[TransceiverManager.detectNetDelayInfo]localSessionID is %s", param.getLocalSessionId()));

        ArrayList<String> ips = new ArrayList<>();
        // A null or empty IP list selects the rttDomain fallback.
        if (param.getIps()==null || param.getIps().size()==0) {
            LogUtil.i(tag, "[TransceiverManager.detectNetDelayInfo]use inner url to start detect");
            if (rttDomain == null || rttDomain.length() < 5) {
                LogUtil.e(tag, "[TransceiverManager.detectNetDelayInfo]please set rttDomain first");
                return ErrorCode.ERROR_DATA_INIT_INVALID.getKey();
            }

            try {
                LogUtil.i(tag,  String.format("[TransceiverManager.detectNetDelayInfo]use inner url to start detect:%s", rttDomain));
                // The DNS lookup runs on the calling thread. If it fails, the error is printed and
                // ips stays empty, so the size check below rejects the call with
                // ERROR_PARAM_TASK_INVALID.
                InetAddress[] inets = InetAddress.getAllByName(rttDomain);
                if (inets != null) {
                    LogUtil.i(tag,  String.format("[TransceiverManager.detectNetDelayInfo]getAllByName size is %d", inets.length));
                    for (InetAddress inet : inets) {
                        ips.add(inet.getHostAddress());
                    }
                } else {
                    LogUtil.i(tag, "[TransceiverManager.detectNetDelayInfo]getAllByName size is null");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            ips = param.getIps();
        }

        // Builds a copy that carries the resolved IPs; this method reads the caller's param only
        // through getters.
        NetworkInfoParam tempParam = new NetworkInfoParam.Builder()
                .count(param.getCount())
                .size(param.getSize())
                .sotimeout(param.getSotimeout())
                .waittime(param.getWaittime())
                .localSessionId(param.getLocalSessionId())
                .duration(param.getDuration())
                .ips(ips)
                .build();

        // Accepted ranges, all inclusive: 1 to 50 IPs, size 32 to 1000, count 0 to 20000, waittime
        // 2000 to 100000 and sotimeout 1 to 1500. For example, a size of 31 or a sotimeout of 0
        // returns ERROR_PARAM_TASK_INVALID.
        if (tempParam.getIps().size() > 50 || tempParam.getIps().size() == 0) {
            LogUtil.e(tag, "[TransceiverManager.detectNetDelayInfo]ip list must between 1-50");
            return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
        }

        if (tempParam.getSize() > 1000 || tempParam.getSize() < 32) {
            LogUtil.e(tag, "[TransceiverManager.detectNetDelayInfo]pkg size must between 32-1000");
            return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
        }

        if (tempParam.getCount() > 20000 || tempParam.getCount() < 0) {
            LogUtil.e(tag, "[TransceiverManager.detectNetDelayInfo]pkg count must between 0-20000");
            return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
        }

        if (tempParam.getWaittime() > 100000 || tempParam.getWaittime() < 2000) {
            LogUtil.e(tag, "[TransceiverManager.detectNetDelayInfo]waittime must between 2000-100000");
            return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
        }

        if (tempParam.getSotimeout() > 1500 || tempParam.getSotimeout() < 1) {
            LogUtil.e(tag, "[TransceiverManager.detectNetDelayInfo]sotime must between 1-1500");
            return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
        }

        // The flag is reset before the new thread starts, so a cancel left over from an earlier
        // run does not stop this one.
        isDetectDelayCancelFlag = false;

        new Thread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> statReportParam = new HashMap<>();

                String eventid = tempParam.getLocalSessionId();
                // The event id is stored on the singleton, so a later detection overwrites the id
                // of one that is still running.
                getInstance().rttEventId = eventid;

                statReportParam.put("event_id", eventid);
                statReportParam.put("event_type", "detect");
                statReportParam.put("client_type", "INET4");
                statReportParam.put("client_iptype", "4");
                statReportParam.put("client_addr", "");
                statReportParam.put("network_type", NetUtil.getNetworkState(getAppContext()));
                statReportParam.put("size", String.valueOf(tempParam.getSize()));
                statReportParam.put("count", String.valueOf(tempParam.getCount()));
                statReportParam.put("duration", String.valueOf(tempParam.getDuration()));
                statReportParam.put("sotimeout", String.valueOf(tempParam.getSotimeout()));
                statReportParam.put("method", "udp");
                // method switches to icmp once NetworkInfo.icmpAvailable is set, which
                // detectDelayAndPkgLossInfo does.
                if (NetworkInfo.icmpAvailable) {
                    statReportParam.put("method", "icmp");
                }

                ArrayList<NetworkInfo> infoArr = new ArrayList<>();
                ArrayList<String> result = new ArrayList<>();
                StringBuilder detail = new StringBuilder();

                long testBegin = System.currentTimeMillis();
                int eventCode = ErrorCode.SUCCESS.getKey();
                long testEnd = 0;

                try {
                    // Every probe is started before any polling begins.
                    for (String ip : tempParam.getIps()) {
                        NetworkInfo netInfo = new NetworkInfo(ip, tempParam.getSize(), tempParam.getCount(), tempParam.getDuration(), tempParam.getSotimeout());
                        netInfo.startDelayDetect();
                        LogUtil.i(tag, "[TransceiverManager.detectNetDelayInfo]startDetect " + ip);
                        infoArr.add(netInfo);
                    }

                    int finishedCount = 0;
                    boolean delayNotified = false;
                    // Polls every 20 ms for at most count × 100 rounds: a count of 10 allows 1000
                    // rounds, about 20 s plus work time, while a count of 0 skips polling and goes
                    // straight to the callback.
                    for (int i = 0; i < tempParam.getCount() * 100; i++) {
                        if (isDetectDelayCancelFlag) {
                            LogUtil.i(tag, "[TransceiverManager.detectNetDelayInfo] detect task has been canceled, must stop and quit this task");
                            for(NetworkInfo netInfo: infoArr) {
                                /* 执行停止 */
                                LogUtil.i(tag, String.format("[TransceiverManager.detectNetDelayInfo] someone is to cancel this task, to stop delay detect %s", netInfo.getIp()));
                                netInfo.stopDelayDetect();
                            }
                            // A cancel returns with no callback and no report.
                            return;
                        }

                        finishedCount = 0;

                        long now = System.currentTimeMillis();
                        // Detection is stopped 200 ms before waittime runs out. For example, with
                        // a waittime of 5000 it stops once 4800 ms have passed. After the timeout
                        // callback, the loop breaks and the final callback below is skipped, so
                        // the callback is notified once.
                        if (now - testBegin + 200L >= tempParam.getWaittime()) {
                            for(NetworkInfo netInfo: infoArr) {
                                /* 执行停止 */
                                LogUtil.i(tag, String.format("[TransceiverManager.detectNetDelayInfo] beyond waittime, to stop delay detect %s", netInfo.getIp()));
                                netInfo.stopDelayDetect();
                            }

                            if (networkInfoCallback != null && !isDetectDelayCancelFlag) {
                                LogUtil.i(tag, "[TransceiverManager.detectNetDelayInfo] beyond waittime,but task is not be cancel, do callback anyway");
                                networkInfoCallback.notifyDelayInfo(infoArr);
                                delayNotified = true;
                            }

                            LogUtil.i(tag, "[TransceiverManager.detectNetDelayInfo] beyond waittime,must stop and quit this task");
                            break;
                        }

                        // Counts finished probes up to the first unfinished one, so the total
                        // equals the list size only when every probe is done. For example, 3 of 3
                        // finished ends the wait, but 2 finished and 1 still running does not.
                        for (NetworkInfo netInfo : infoArr) {
                            if (netInfo.isFinishDetect()) {
                                finishedCount++;
                            } else {
                                break;
                            }
                        }

                        if (finishedCount == infoArr.size()) {
                            break;
                        }

                        SystemClock.sleep(20);
                    }

                    // A cancel that arrives after the loop also suppresses the callback and the
                    // report.
                    if (isDetectDelayCancelFlag) {
                        LogUtil.i(tag, "[TransceiverManager.detectNetDelayInfo] detect task has been canceled, must stop and quit this task");
                        return;
                    }

                    // delayNotified keeps the callback to a single call when the waittime branch
                    // has already fired.
                    if (networkInfoCallback != null && !delayNotified) {
                        LogUtil.i(tag, "[TransceiverManager.detectNetDelayInfo] task is done, do callback nomal");
                        networkInfoCallback.notifyDelayInfo(infoArr);
                    } else if (!delayNotified) {
                        LogUtil.i(tag, "[TransceiverManager.detectNetDelayInfo] no callback");
                    }

                    // Results are gathered after the callback. client_addr takes the value from
                    // the last probe whose client IP is longer than 7 characters.
                    for (NetworkInfo netInfo : infoArr) {
                        result.add(netInfo.generateResult());
                        String temp = netInfo.getClientIp();
                        if (temp.length() > 7) { // xxx.xxx.xxx.xxx, 7
                            statReportParam.put("client_addr", netInfo.getClientIp());
                        }

                        LogUtil.i(tag, "[TransceiverManager.detectNetDelayInfo] client_addr:" + netInfo.getClientIp());

                        detail.append(netInfo.generateDetail());
                    }
                } catch (Exception e) {
                    // Any exception during probing sets ERROR_STATUS_UNSUPPORT, but the report
                    // below is still sent.
                    eventCode = ErrorCode.ERROR_STATUS_UNSUPPORT.getKey();
                    LogUtil.i(tag, "[TransceiverManager.detectNetDelayInfo] enq control listener func:false");
                }

                testEnd = System.currentTimeMillis();

                try {
                    // These network-context fields are sent empty here, whereas
                    // detectDelayAndPkgLossInfo fills cid and dbm from BaseStationManager.
                    statReportParam.put("cid", "");
                    statReportParam.put("dbm", "");
                    statReportParam.put("wifi", "");
                    statReportParam.put("lbs", "");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                statReportParam.put("detail", detail.toString());
                statReportParam.put("result", result.toString());
                statReportParam.put("event_code", String.valueOf(eventCode));
                // Total time in milliseconds from the start of the thread to the end of probing.
                statReportParam.put("event_total_time", String.valueOf(testEnd - testBegin));
                LogUtil.i("ENQSDK", String.format("[detectNetDelayInfo]detectResult:%s", statReportParam.toString()));
                ReportBase.report("detect", statReportParam);
            }
        }).start();

        return ret;
    }

    /**
     * 检测Ip列表的延迟和丢包信息
     * @param param 检测所需要的参数
     * @param networkInfoCallback 检测结果的回调
     * @return 检测结果的枚举
     */
    public int detectDelayAndPkgLossInfo(NetworkInfoParam param, NetworkInfoCallback networkInfoCallback) {
        // Follows the same flow as detectNetDelayInfo, but without the rttDomain fallback, the
        // waittime check or cancellation; before probing it also switches on ICMP and loss
        // detection in NetworkInfo.
        int ret = ErrorCode.SUCCESS.getKey();

        if (mContext == null) {
            LogUtil.e(tag, "[TransceiverManager.detectDelayAndPkgLossInfo]please init first");
            return ErrorCode.ERROR_DATA_INIT_INVALID.getKey();
        }

        LogUtil.i(tag, String.format("[TransceiverManager.detectDelayAndPkgLossInfo]localSessionID is %s", param.getLocalSessionId()));

        // The caller's IPs are copied as given; with no rttDomain fallback, an empty list is
        // rejected below.
        NetworkInfoParam tempParam = new NetworkInfoParam.Builder()
                .count(param.getCount())
                .size(param.getSize())
                .sotimeout(param.getSotimeout())
                .waittime(param.getWaittime())
                .localSessionId(param.getLocalSessionId())
                .duration(param.getDuration())
                .ips(param.getIps())
                .build();

        if (tempParam.getIps().size() > 50 || tempParam.getIps().size() == 0) {
            LogUtil.e(tag, "[TransceiverManager.detectDelayAndPkgLossInfo]ip list must between 1-50");
            return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
        }

        if (tempParam.getSize() > 1000 || tempParam.getSize() < 32) {
            LogUtil.e(tag, "[TransceiverManager.detectDelayAndPkgLossInfo]pkg size must between 32-1000");
            return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
        }

        if (tempParam.getCount() > 20000 || tempParam.getCount() < 0) {
            LogUtil.e(tag, "[TransceiverManager.detectDelayAndPkgLossInfo]pkg count must between 0-20000");
            return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
        }

        if (tempParam.getSotimeout() > 1500 || tempParam.getSotimeout() < 1) {
            LogUtil.e(tag, "[TransceiverManager.detectDelayAndPkgLossInfo]sotime must between 1-1500");
            return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
        }

        // 用于控制启动丢包检测
        NetworkInfo.icmpAvailable = true;
        NetworkInfo.lossDetectAvailable = true;

        new Thread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> statReportParam = new HashMap<>();

                String eventid = tempParam.getLocalSessionId();
                getInstance().rttEventId = eventid;

                statReportParam.put("event_id", eventid);
                statReportParam.put("event_type", "detect");
                statReportParam.put("client_type", "INET4");
                statReportParam.put("client_iptype", "4");
                statReportParam.put("client_addr", "");
                statReportParam.put("network_type", NetUtil.getNetworkState(getAppContext()));
                statReportParam.put("size", String.valueOf(tempParam.getSize()));
                statReportParam.put("count", String.valueOf(tempParam.getCount()));
                statReportParam.put("duration", String.valueOf(tempParam.getDuration()));
                statReportParam.put("sotimeout", String.valueOf(tempParam.getSotimeout()));
                statReportParam.put("method", "udp");
                if (NetworkInfo.icmpAvailable) {
                    statReportParam.put("method", "icmp");
                }

                ArrayList<NetworkInfo> infoArr = new ArrayList<>();
                long testBegin = System.currentTimeMillis();
                int eventCode = ErrorCode.SUCCESS.getKey();
                long testEnd = 0;

                try {
                    for (String ip : tempParam.getIps()) {
                        NetworkInfo netInfo = new NetworkInfo(ip, tempParam.getSize(), tempParam.getCount(), tempParam.getDuration(), tempParam.getSotimeout());
                        netInfo.startDelayDetect();
                        LogUtil.i(tag, "[TransceiverManager.detectDelayAndPkgLossInfo]startDetect " + ip);
                        infoArr.add(netInfo);
                    }

                    int finishedCount = 0;
                    // The wait is bounded by count × 1000 rounds of 20 ms: a count of 10 allows
                    // 10000 rounds, about 200 s, and no waittime limit applies.
                    for (int i = 0; i < tempParam.getCount() * 1000; i++) {
                        finishedCount = 0;

                        for (NetworkInfo netInfo : infoArr) {
                            if (netInfo.isFinishDetect()) {
                                finishedCount++;
                            } else {
                                break;
                            }
                        }

                        if (finishedCount == infoArr.size()) {
                            break;
                        }

                        SystemClock.sleep(20);
                    }

                    // The callback fires once, after every probe has finished or the round limit
                    // is reached.
                    if (networkInfoCallback != null) {
                        LogUtil.i(tag, "[TransceiverManager.detectDelayAndPkgLossInfo] task is done, do callback nomal");
                        networkInfoCallback.notifyDelayInfo(infoArr);
                    } else {
                        LogUtil.i(tag, "[TransceiverManager.detectDelayAndPkgLossInfo] no callback");
                    }

                } catch (Exception e) {
                    eventCode = ErrorCode.ERROR_STATUS_UNSUPPORT.getKey();
                    LogUtil.i(tag, "[TransceiverManager.detectDelayAndPkgLossInfo] enq control listener func:false");
                }

                testEnd = System.currentTimeMillis();

                try {
                    // cid and dbm come from BaseStationManager, whose listener start() registers.
                    // Any error while reading them is printed and leaves those fields unset.
                    String cid = (String) BaseStationManager.getInstance().getBaseStation().get("cid");
                    String dbm = (String) BaseStationManager.getInstance().getBaseStation().get("dbm");
                    statReportParam.put("cid", cid);
                    statReportParam.put("dbm", dbm);
                    statReportParam.put("wifi", "");
                    statReportParam.put("lbs", "");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // detail and result are sent empty, so the per-IP data goes only to the callback.
                statReportParam.put("detail", "");
                statReportParam.put("result", "");
                statReportParam.put("event_code", String.valueOf(eventCode));
                statReportParam.put("event_total_time", String.valueOf(testEnd - testBegin));
                LogUtil.i("ENQSDK", String.format("[TransceiverManager.detectDelayAndPkgLossInfo]detectResult:%s", statReportParam.toString()));
                ReportBase.report("detect", statReportParam);
            }
        }).start();

        return ret;
    }

    /**
     * Measures bandwidth to exactly one IP for duration milliseconds on a background thread and
     * returns SUCCESS at once. The callback receives a JSON string with result, message and
     * data.bandwidth.
     */
    public int detectBandwidthInfo(NetworkInfoParam param, NetworkInfoCallback networkInfoCallback) {
        if (mContext == null) {
            LogUtil.e(tag, "[TransceiverManager.detectNetBandwidthInfo]please init first");
            return ErrorCode.ERROR_DATA_INIT_INVALID.getKey();
        }

        if (param.getIps().size() != 1) {
            LogUtil.e(tag, "[TransceiverManager.detectNetBandwidthInfo]ip list must be 1");
            return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
        }

        // duration must be between 1 and 30000 inclusive; for example 30001 or 0 is rejected.
        if (param.getDuration() > 30 * 1000 || param.getDuration() < 1) {
            LogUtil.e(tag, "[TransceiverManager.detectBandwidthInfo]duration must between 1-30000");
            return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
        }

        // The param is used as given, without the Builder copy that the delay methods make.
        final NetworkInfoParam tempParam = param;

        new Thread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> statReportParam = new HashMap<>();

                // The event id is a new UUID rather than the caller's session id, and rttEventId
                // is left unchanged.
                statReportParam.put("event_id", CosSigUtil.getUUID());
                statReportParam.put("event_type", "detect");
                statReportParam.put("client_type", "INET4");
                statReportParam.put("client_iptype", "4");
                statReportParam.put("client_addr", "");
                statReportParam.put("network_type", NetUtil.getNetworkState(getAppContext()));
                statReportParam.put("size", String.valueOf(tempParam.getSize()));
                statReportParam.put("count", String.valueOf(tempParam.getCount()));
                statReportParam.put("duration", String.valueOf(tempParam.getDuration()));
                statReportParam.put("method", "http");

                long testBegin = System.currentTimeMillis();
                int eventCode = ErrorCode.SUCCESS.getKey();
                long testEnd = 0;

                JSONObject callbackResult = new JSONObject();
                JSONObject callbackData = new JSONObject();

                // The defaults assume success with a bandwidth of 0.0; the catch block below sets
                // result to false and adds the error text.
                try {
                    callbackResult.put("result", true);
                    callbackResult.put("message", "OK");

                    callbackData.put("bandwidth", 0.0);
                    callbackResult.put("data", callbackData);
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtil.e(tag, "[TransceiverManager.detectBandwidthInfo]generate callbackResult error:" + e.toString());
                }

                try {
                    NetworkInfo netInfo = new NetworkInfo(tempParam.getIps().get(0), tempParam.getSize(), tempParam.getCount(), tempParam.getDuration(), tempParam.getSotimeout());
                    LogUtil.i(tag, String.format("[TransceiverManager.detectBandwidthInfo]start bandwidth detect %s", netInfo.getIp()));
                    netInfo.startBandwidthDetect();

                    // Blocks this thread for the measuring window plus 50 ms, then another 50 ms
                    // after stopping before reading the average. With a duration of 5000 the stop
                    // comes after about 5050 ms and the read after about 5100 ms.
                    SystemClock.sleep(tempParam.getDuration() + 50);
                    netInfo.stopBandwidthDetect();
                    SystemClock.sleep(50);
                    LogUtil.i(tag, String.format("[TransceiverManager.detectBandwidthInfo]start get result of bandwidth detect %s", netInfo.getIp()));
                    callbackData.put("bandwidth", netInfo.getAvgBandwidth());

                    statReportParam.put("detail", String.valueOf(netInfo.getAvgBandwidth()));
                    statReportParam.put("result", String.valueOf(netInfo.getAvgBandwidth()));

                } catch (Exception e) {
                    eventCode = ErrorCode.ERROR_STATUS_UNSUPPORT.getKey();
                    LogUtil.i(tag, "[TransceiverManager.detectBandwidthInfo]detect bandwidth error:" + e.toString());

                    try {
                        callbackResult.put("result", false);
                        callbackResult.put("message", "detect error:" + e.toString());
                    } catch (JSONException je) {
                        je.printStackTrace();
                    }
                }

                // The callback runs before the end time is taken, so event_total_time includes the
                // time the callback itself takes.
                if (networkInfoCallback != null) {
                    networkInfoCallback.notifyBandwidth(callbackResult.toString());
                } else {
                    LogUtil.i(tag, "[TransceiverManager.detectBandwidthInfo]networkInfoCallback is null,ip:" + tempParam.getIps().toString());
                }

                testEnd = System.currentTimeMillis();
                statReportParam.put("event_code", String.valueOf(eventCode));
                statReportParam.put("event_total_time", String.valueOf(testEnd - testBegin));

                ReportBase.report("detect", statReportParam);
            }
        }).start();

        return ErrorCode.SUCCESS.getKey();
    }

    /**
     * Stores getVersion() under a fixed key in the SharedPreferences file named in the call, on a
     * background thread; mode 0 is private mode. apply() writes to disk asynchronously, so the
     * success log means the edit was queued, not yet written.
     */
    private void initBuglyShareInfo() {
        // init bugly shared info
        if (getAppContext() == null) {
            LogUtil.i(tag, "please init first");
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    android.content.SharedPreferences shareSP = getAppContext().getSharedPreferences("BuglySdkInfos", 0);
                    SharedPreferences.Editor editor = shareSP.edit();
                    editor.putString("YOUR_BUGLY_APP_ID" /*APP_ID*/, getVersion());
                    editor.apply();
                    LogUtil.i(tag, "write bugly shared info ok");
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.e(tag, "write bugly shared info err");
                }
            }
        }, "transceiverBuglyShared").start();


        return;
    }

    /**
     * Returns a literal rather than the version field, so changing one does not change the other.
     */
    public String getVersion() {
        return "1.3.5.4";
    }

    public int getVersionCode() {
        return 135;
    }
}
