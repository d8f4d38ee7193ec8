/*
 * Bound Android service through which client apps drive background pre-downloading over the
 * IBgPreDownloadServer binder interface. PreDownloadServerStub's commands mostly post work to
 * TaskScheduler, which forwards it to the BgPreDownloadManager singleton. Job status changes come
 * back through onPreDownloadJobStatusChange and are turned into string events with JSON payloads
 * for every registered client callback. onCreate sets up the app context, a close-broadcast
 * receiver and an asynchronous cloud-config fetch that picks the download core and registers the
 * service as its listener. The service stops itself when its bind count drops to zero, and
 * onDestroy ends the process when it is not the main process.
 */
package com.belmeno.mgpa.bgdownload.core;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.belmeno.mgpa.bgdownload.BgPreDownloadManager;
import com.belmeno.mgpa.bgdownload.CtrlRole;
import com.belmeno.mgpa.bgdownload.IPreDownloadJobListener;
import com.belmeno.mgpa.bgdownload.Keep;
import com.belmeno.mgpa.bgdownload.PreDownloadConfig;
import com.belmeno.mgpa.bgdownload.PreDownloadJobInfo;
import com.belmeno.mgpa.bgdownload.PreDownloadJobStatus;
import com.belmeno.mgpa.bgdownload.strategy.DownloaderLibType;
import com.belmeno.mgpa.report.Reporter;
import com.belmeno.mgpa.toolkit.util.AppUtil;
import com.belmeno.mgpa.toolkit.util.DeviceUtil;
import com.belmeno.mgpa.toolkit.util.LogUtil;
import com.belmeno.mgpa.toolkit.util.StringUtil;
import com.belmeno.tgpa.bgdownload.IBgPreDownloadServer;
import com.belmeno.tgpa.bgdownload.IPreDownloadCallback;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

@Keep
public class PreDownloadService extends Service implements IPreDownloadJobListener {

    private static final String TAG = "TGPA-PreDownloadService";

    //延迟上报下载结束状态的时长（毫秒）
    public static final long TIME_DELAY_COMPLETE = 20 * 1000;

    /**
     * Incremented in onBind and decremented in onUnbind; reaching zero stops the service.
     */
    private final AtomicInteger mBindNum = new AtomicInteger(0);

    /**
     * 客户端回调集合
     */
    private ConcurrentHashMap<Integer, IPreDownloadCallback> mClients;

    // 是否需要回调文件信息（回调一次后重置）
    private boolean mIsNotifyTaskInfo;

    /**
     * Main-looper handler for every delayed client notification and for the delayed process exit,
     * so those run on the main thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * Created on the first bind and returned to every later binder; being non-null also tells the
     * close receiver that a client has bound.
     */
    private PreDownloadServerStub mImpl;

    /**
     * Overwritten on each bind with the package name for the latest caller's uid, or empty when
     * none resolves; static so currentBindPkg can read it without an instance.
     */
    private static volatile String sCurrentBindPkg = "";

    /**
     * Replaced once the fetch in initCloudConfig finishes; until then isOpen reads the default.
     */
    private static volatile ReportContext sCloudConfig = ReportContext.createDefault();

    /**
     * Set by pausePreDownload just before stopping and cleared by the next pause event, which it
     * marks as state "1" instead of "2".
     */
    private boolean mIsPauseFromOuter;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.d(TAG, "[onReceive]: prepare to exit.");
            // Stops only once a stub exists, that is after at least one bind; clients then get
            // "onUnbind" with an empty value 1 s after the stop request.
            if (mImpl != null) {
                BgPreDownloadManager.getInstance().stop();

                // 1s 后通知客户端解绑
                mMainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        notifyPreDownloadCallback("onUnbind", "");
                    }
                }, 1000);
            }
        }
    };

    public static boolean isOpen(){
        // False until the cloud config has a manager section that reports itself enabled.
        boolean isOpen = sCloudConfig.getManager()!=null && sCloudConfig.getManager().isEnabled();
        return isOpen;
    }

    @Override
    public IBinder onBind(Intent intent) {
        mBindNum.incrementAndGet();
        LogUtil.d(TAG, "[onBind]: bind service num update to " + mBindNum.get());
        // One stub is shared by all clients; per-client state is kept by calling uid instead.
        if (mImpl == null) {
            mImpl = new PreDownloadServerStub();
        }

        try {
            // The calling uid belongs to the binding client; a null name is stored as empty in
            // sCurrentBindPkg but passed as is under caller_pkg.
            String bindPkg = getPackageManager().getNameForUid(Binder.getCallingUid());
            sCurrentBindPkg = StringUtil.isEmpty(bindPkg) ? "" : bindPkg;

            String initParam = intent.getStringExtra("init_param");
            if (null == initParam) {
                initParam = "";
            }
            Map<String, String> params = new HashMap<>();
            params.put("init_param", initParam);
            params.put("caller_pkg", bindPkg);
            // Example: a client of package p binding with init_param "x" yields an object with
            // init_param "x" and caller_pkg p; a missing extra becomes "".
            JSONObject jsonParam = new JSONObject(params);

            // The core's onCreate and the startup report run on the scheduler thread, not the
            // binder thread; a failure before this point is swallowed and the stub is still
            // returned.
            TaskScheduler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    BgPreDownloadManager.getInstance().onCreate(PreDownloadService.this, jsonParam.toString());
                    DownloadReporter.reportStartup();
                }
            });

        } catch (Throwable e) {
            e.printStackTrace();
        }

        return mImpl;
    }

    @Override
    public boolean onUnbind(Intent intent) {

        // 没有客户端绑定时停止服务
        if (mBindNum.decrementAndGet() == 0) {
            LogUtil.d(TAG, "[onUnbind]: no one bind service, stop self.");
            stopSelf();
        }

        return super.onUnbind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Android calls onCreate before any bind, so this map exists before the stub can use it.
        mClients = new ConcurrentHashMap<>();
        // init context
        AppUtil.init(this);

        // register receive
        registerMainProcessReceiver();

        //init device env
        DeviceEnv.loadDebugConfig();

        //init ci
        CrashInsightProxy.init(getApplication(),false);

        //init cloud config & reporter
        initCloudConfig();
    }

    @Override
    public void onDestroy() {
        LogUtil.d(TAG, "[onDestroy]: PreDownloadService is destroy.");
        // Reported before the core's onDestroy runs below.
        DownloadReporter.reportDownloadedSize(BgPreDownloadManager.getInstance().getDownloadedSize());
        super.onDestroy();

        mClients.clear();
        // After this the core no longer calls back into the destroyed service; mClients is already
        // empty, so such events would reach no client anyway.
        BgPreDownloadManager.getInstance().unregisterDownloadStatusListener(this);

        if (getApplicationContext() != null) {
            // Paired with registerMainProcessReceiver, which registered on the same application
            // context.
            getApplicationContext().unregisterReceiver(mReceiver);
        }

        BgPreDownloadManager.getInstance().onDestroy(this);

        // 如果在独立进程中，将它退出，释放进程资源
        mMainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Only a separate process exits, 1 s after destruction; in the main process the
                // app keeps running.
                if (!AppUtil.isMainProcess()) {
                    System.exit(0);
                }
            }
        }, 1000);
    }

    @Override
    public void onPreDownloadJobStatusChange(PreDownloadJobStatus status, PreDownloadJobInfo info) {
        if (status == null || info == null) {
            return;
        }

        LogUtil.d(TAG, "[onPreDownloadJobStatusChange]: " + status + " " + info.endReason);

        try {
            switch (status) {
                case DOWNLOAD_START:
                    processJobStartStatus(info);
                    break;
                case DOWNLOAD_PAUSE:
                    processJobPauseStatus();
                    break;
                case INFO_FETCH_END:
                    // File info is sent only when getPreDownloadFilesInfo asked for it, and the
                    // flag is cleared so it goes out once per request.
                    if (mIsNotifyTaskInfo) {
                        mIsNotifyTaskInfo = false;
                        notifyPreDownloadCallback("onFileInfo", info.jobSummary);
                    }
                    break;
                // Any pending file info is sent first, then the end reason is mapped to a client
                // event.
                case FOLLOW_END:
                    if (mIsNotifyTaskInfo) {
                        mIsNotifyTaskInfo = false;
                        notifyPreDownloadCallback("onFileInfo", info.jobSummary);
                    }
                    processJobEndStatus(info);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            CrashInsightProxy.reportException(e);
        }
    }

    @Override
    public void onPreDownloadFileStatusChange(PreDownloadPkg.DownloadStatus status,
                                              PreDownloadJobInfo.PreDownloadPkgInfo info) {
    }

    private void processJobPauseStatus() throws JSONException {
        // 回调暂停状态
        JSONObject onPauseInfo = new JSONObject();
        // The flag is set only by pausePreDownload, so a client pause reports {"state":"1"} while
        // any other stop, including the close receiver's, reports {"state":"2"}.
        if (mIsPauseFromOuter) {
            //主动停止
            onPauseInfo.put("state", "1");
            mIsPauseFromOuter = false;
        } else {
            //被动停止
            onPauseInfo.put("state", "2");
        }
        notifyPreDownloadCallback("onPause", onPauseInfo.toString());
    }

    private void processJobStartStatus(PreDownloadJobInfo info) {
        notifyPreDownloadCallback("onStart", info.jobSummary);
    }

    private void processJobEndStatus(PreDownloadJobInfo info) throws JSONException {
        String event = "";
        long delayMillis = 0;
        JSONObject jsonErrorCode = new JSONObject();

        // Example: INCORRECT_NETWORK gives onFail {"errorCode":"4"} 20 s later, DELAY_RETRY gives
        // onFail {"errorCode":"3","delaySeconds":N} at once, and NO_TASKS gives onComplete
        // {"state":"2"} at once. Any unlisted reason leaves event empty, so
        // notifyPreDownloadCallback sends nothing.
        switch (info.endReason) {
            case FETCH_TASKS_FAIL:
            case DOWNLOAD_ERROR:
                event = "onFail";
                jsonErrorCode.put("errorCode", "6");
                if (mIsNotifyTaskInfo) {
                    mIsNotifyTaskInfo = false;
                    notifyPreDownloadCallback("onFileInfo", info.jobSummary);
                }
                break;
            case INCORRECT_NETWORK:
                event = "onFail";
                jsonErrorCode.put("errorCode", "4");
                delayMillis = TIME_DELAY_COMPLETE;
                break;
            case DOWNLOAD_COMPLETE:
                event = "onComplete";
                jsonErrorCode.put("state", "1");
                delayMillis = TIME_DELAY_COMPLETE;
                break;
            case DELAY_RETRY:
                event = "onFail";
                jsonErrorCode.put("errorCode", "3");
                jsonErrorCode.put("delaySeconds", info.retryDelaySeconds);
                break;
            case NO_TASKS:
                event = "onComplete";
                jsonErrorCode.put("state", "2");
                break;
            case NO_ALLOW:
                event = "onFail";
                jsonErrorCode.put("errorCode", "5");
                break;
            case NO_SPACE:
                event = "onFail";
                jsonErrorCode.put("errorCode", "2");
                break;
            case APK_TOO_OLD:
                event = "onFail";
                jsonErrorCode.put("errorCode", "7");
                delayMillis = TIME_DELAY_COMPLETE;
                break;
            default:
                break;
        }

        // Delayed events (network, complete, APK too old) are posted for TIME_DELAY_COMPLETE and
        // tryStayAlive starts right away; every other event goes out immediately.
        if (delayMillis > 0) {
            final String finalEvent = event;
            mMainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    notifyPreDownloadCallback(finalEvent, jsonErrorCode.toString());
                }
            }, TIME_DELAY_COMPLETE);
            tryStayAlive();
        } else {
            notifyPreDownloadCallback(event, jsonErrorCode.toString());
        }
    }

    private void notifyPreDownloadCallback(String key, String value) {
        LogUtil.d(TAG, "[notifyPreDownloadCallback]: key: " + key + " value: " + value);

        // The log line comes before this check, so an empty key is logged but sent to no client.
        if (StringUtil.isEmpty(key)) {
            return;
        }

        // A client whose call throws, such as one whose process has died, is logged and skipped so
        // the remaining clients still get the event.
        for (int clientUid : mClients.keySet()) {
            try {
                IPreDownloadCallback callback = mClients.get(clientUid);
                if (callback != null) {
                    callback.onEvent(key, value);
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.e(TAG, "notify client error.");
            }
        }
    }

    private void initCloudConfig() {
        TaskScheduler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(50);

                    PreDownloadModel model = new PreDownloadModel();
                    // Blocking fetch on the scheduler thread; its result replaces the static
                    // config that isOpen reads.
                    sCloudConfig = model.fetchCloudConfigSync();

                    // The core is picked and the service registered as job listener only when a
                    // manager section exists; without one, no job status events reach clients.
                    if (sCloudConfig.getManager() != null) {
                        chooseDownloader(sCloudConfig.getManager().getDownloaderTypes());
                    }

                    // 如果当前没有初始化就初始化
                    if (!Reporter.hadInit()) {
                        // Set up once per process; if it was already initialized elsewhere, its
                        // event config is not replaced by the cloud one.
                        Reporter.init(AppUtil.getAppContext(), false, "com.minomex.tdm.MinoMex");
                        Reporter.setReportEventConfig(sCloudConfig.getConfig());
                    }

                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void chooseDownloader(List<DownloaderLibType> downloaderLibTypes) {
        // The listener is added after the swap because registerDownloadStatusListener targets
        // whichever core is current; a null selection keeps the previous core.
        BgPreDownloadManager.getInstance().setDownloadCore(DownloaderCoreSelector.select(downloaderLibTypes));
        BgPreDownloadManager.getInstance().registerDownloadStatusListener(this);
    }

    private void registerMainProcessReceiver() {
        if (getApplicationContext() != null) {
            // On O and above the receiver is registered with the not-exported flag; older versions
            // use the two-argument form.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                getApplicationContext().registerReceiver(mReceiver, new IntentFilter("intent.ACTION_CLOSE_PRE_DOWNLOAD"), Context.RECEIVER_NOT_EXPORTED);
            } else {
                getApplicationContext().registerReceiver(mReceiver, new IntentFilter("intent.ACTION_CLOSE_PRE_DOWNLOAD"));
            }
        }
    }

    /**
     * 开启下载失败，回调错误码
     *
     * @param error    错误码
     */
    private void startFail(IPreDownloadCallback callback, String error) {
        // An empty code sends nothing; otherwise only the given callback gets onFail, e.g. "1"
        // gives {"errorCode":"1"}. A null callback, from a client that never registered, gets
        // nothing.
        if (StringUtil.isEmpty(error)) {
            return;
        }

        try {
            JSONObject errorObj = new JSONObject();
            errorObj.put("errorCode", error);
            String data = errorObj.toString();
            if (callback != null) {
                callback.onEvent("onFail", data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String currentBindPkg() {
        return sCurrentBindPkg;
    }

    /**
     * 在部分厂商机型上定时请求下载任务，尝试保持进程存活
     */
    private void tryStayAlive() {
        // Compared in lower case against three manufacturer names; other devices skip the extra
        // requests.
        final String checkMobileParam = DeviceUtil.getProductManufacture().toLowerCase();
        if ("oppo".equals(checkMobileParam) || "realme".equals(checkMobileParam) || "oneplus".equals(checkMobileParam)) {
            Runnable stayAlive = new Runnable() {

                // Each run reschedules while times <= 3 and then increments times, so requests go
                // out 5, 10, 15 and 20 s after the call, four in all; their results are ignored.
                private int times = 1;

                private PreDownloadModel model = new PreDownloadModel();

                @Override
                public void run() {
                    model.requestDownloadJob(TaskScheduler.getInstance(), new PreDownloadModel.Callback<PreDownloadJob>() {
                        @Override
                        public void onError(int error) {

                        }

                        @Override
                        public void onSuccess(PreDownloadJob job) {

                        }
                    });

                    if (times <= 3) {
                        mMainHandler.postDelayed(this, 5 * 1000);
                    }
                    times++;
                }
            };
            mMainHandler.postDelayed(stayAlive, 5 * 1000);
        }
    }


    class PreDownloadServerStub extends IBgPreDownloadServer.Stub {

        @Override
        public void startPreDownload(final String params) {
            try {
                // Parsing and init run on the binder thread, so a refusal is reported before
                // returning; only the download start itself goes to the scheduler.
                LogUtil.d(TAG, "[startPreDownload] " + params);
                //待预下载的Object解析
                PreDownloadConfig config = parseConfig(params);
                // Code "1" covers both unparsable params and init refusing (lower role or unusable
                // directory); it goes only to the caller's own callback, found by uid.
                if (config == null || !BgPreDownloadManager.getInstance().init(config)) {
                    LogUtil.d(TAG, "[startPreDownload]: parse start download config fail!");
                    startFail(mClients.get(Binder.getCallingUid()), "1");
                    return;
                }

                TaskScheduler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        BgPreDownloadManager.getInstance().startFollow();
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
                CrashInsightProxy.reportException(e);
            }
        }

        @Override
        public void pausePreDownload() {
            LogUtil.d(TAG, "[pausePreDownload]");
            try {
                TaskScheduler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        // Set on the scheduler thread just before stop, so the next pause event is
                        // reported as state "1".
                        mIsPauseFromOuter = true;
                        BgPreDownloadManager.getInstance().stop();
                    }
                });
            } catch (Exception e) {
                CrashInsightProxy.reportException(e);
            }
        }

        @Override
        public void deletePreDownloadFiles(final String[] fileNames) {
            LogUtil.d(TAG, "[deletePreDownloadFiles]: " + Arrays.toString(fileNames));
            try {
                // The stored role is raised from NONE to ROM; later init calls then need at least
                // ROM, which parseConfig always supplies.
                if(BgPreDownloadManager.mConfig.getCtrlRole() == CtrlRole.NONE) {
                    BgPreDownloadManager.mConfig.setCtrlRole(CtrlRole.ROM);
                }

                TaskScheduler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        BgPreDownloadManager.getInstance().cleanPreDownloadFile(fileNames);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                CrashInsightProxy.reportException(e);
            }
        }

        @Override
        public void getPreDownloadFilesInfo() {
            LogUtil.d(TAG, "[getPreDownloadFilesInfo]");
            try {
                // Relies on the declaration order of PreDownloadJobStatus: any status at or after
                // INFO_FETCH_END sends the summary now. Otherwise the flag is set and updateTask
                // refreshes the job, so the summary goes out when INFO_FETCH_END or FOLLOW_END
                // arrives.
                if (BgPreDownloadManager.getInstance().getTasks().status.ordinal() >= PreDownloadJobStatus.INFO_FETCH_END.ordinal()) {
                    notifyPreDownloadCallback("onFileInfo", BgPreDownloadManager.getInstance().getTasks().jobSummary);
                } else {
                    TaskScheduler.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            mIsNotifyTaskInfo = true;
                            BgPreDownloadManager.getInstance().updateTask();
                        }
                    });
                }
            } catch (Exception e) {
                CrashInsightProxy.reportException(e);
            }
        }

        @Override
        public void registerPreDownloadEventCallback(IPreDownloadCallback callback) {
            if (callback == null) {
                return;
            }
            try {
                // One callback per uid: a second registration from the same uid replaces the
                // first, and unregister removes by the same uid.
                LogUtil.d(TAG, "[registerPreDownloadEventCallback]: register IPreDownloadCallback from uid: " + Binder.getCallingUid());
                // uid 用于回调时区分不同的客户端
                mClients.put(Binder.getCallingUid(), callback);
            } catch (Exception e) {
                CrashInsightProxy.reportException(e);
            }
        }

        @Override
        public void unregisterPreDownloadEventCallback() {
            LogUtil.d(TAG, "[unregisterPreDownloadEventCallback]: unregister IPreDownloadCallback from uid: " + Binder.getCallingUid());
            mClients.remove(Binder.getCallingUid());
        }

        @Override
        public int getVersion() {
            return 1;
        }

        /**
         * 解析开始下载的配置
         */
        public PreDownloadConfig parseConfig(String params) {
            try {
                // Binder clients always get ROM, so their configs can't displace a MYSELF or GAME
                // config.
                CtrlRole role = CtrlRole.ROM;
                boolean canDownloadMobile = false;
                String token = "";
                long limitedSpeed = 0;
                boolean autoResumeWithWifi = false;
                // Empty params keep the defaults (no mobile data, limit 0, empty token, no Wi-Fi
                // auto-resume), and the stored speed limit is not combined in.
                if (!StringUtil.isEmpty(params)) {
                    JSONObject jsonObject = new JSONObject(params);
                    canDownloadMobile = jsonObject.optBoolean("canDownloadMobile");
                    limitedSpeed = jsonObject.optInt("limitedSpeed", 0);
                    // Positive values below 100 are raised to 100, e.g. 50 becomes 100.
                    if (limitedSpeed > 0 && limitedSpeed < 100) {
                        limitedSpeed = 100;
                    }
                    // Combined with the stored limit: if either is 0 the larger wins, otherwise
                    // the smaller. Stored 300 and new 200 give 200; stored 300 and new 0 give 300;
                    // stored 0 and new 50 give 100.
                    long curLimitedSpeed = BgPreDownloadManager.mConfig.getLimitedSpeed();
                    if (curLimitedSpeed == 0 || limitedSpeed == 0) {
                        // 有一个为0，限速策略取大的
                        limitedSpeed = Math.max(curLimitedSpeed, limitedSpeed);
                    } else {
                        // 都不为0，限速策略取小的
                        limitedSpeed = Math.min(curLimitedSpeed, limitedSpeed);
                    }

                    token = jsonObject.optString("token", "");
                    autoResumeWithWifi = jsonObject.optBoolean("isAutoResumeByWiFi", false);
                }

                return new PreDownloadConfig(canDownloadMobile, DeviceEnv.getPreDownloadDir(), limitedSpeed, token, role, autoResumeWithWifi);
            } catch (Exception e) {
                // Malformed JSON lands here and yields null, which startPreDownload reports as
                // code "1".
                e.printStackTrace();
            }

            return null;
        }
    }
}
