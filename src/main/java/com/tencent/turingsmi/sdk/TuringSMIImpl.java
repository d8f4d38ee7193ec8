/*
 * Implements ITuringSMI on top of BaseTuringModule2. start runs the master engine and handles each
 * sample in a callback, stop and clearCache delegate to module managers, and uploads go out
 * through a SharkClient that init creates. Every send goes through an ISharkLoader whose request
 * forwards to mClient.sendRequest only when the client exists. Sample counts are kept in two
 * places: mCurtSamplesCountPerTime in memory for one start call, and a daily count in the
 * key-value store whose 24-hour window restarts on its own. Queued work runs on the module's async
 * worker and reports exceptions to the module's exception handler under a tag.
 */
package com.tencent.turingsmi.sdk;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.turing.BaseStruct;
import com.tencent.turing.BaseTask;
import com.tencent.turing.BaseTuringModule2;
import com.tencent.turing.CrashRecord;
import com.tencent.turing.ExtraInfo;
import com.tencent.turing.FileUtil;
import com.tencent.turing.GestureUtil;
import com.tencent.turing.KeyValueStore;
import com.tencent.turing.SharkClient;
import com.tencent.turing.StartCallback;
import com.tencent.turing.TrackReport;

import java.io.File;
import java.util.List;
import java.util.Map;

public class TuringSMIImpl extends BaseTuringModule2 implements ITuringSMI {

    /**
     * Created in init; while it is null, every loader here drops its requests without calling
     * back.
     */
    private SharkClient mClient;
    private static final String TAG = "";

    @Override
    protected void init() {
        super.init();
        mClient = new SharkClient();
        Log.i("TuringSMI", "[method: init ] server : " + 1);
        // Initialises the client with the module context and the value 1, which the log line above
        // reports as the server.
        mClient.init(getModuleContext(), 1);
    }


    public TuringSMIImpl(Context context, TuringSMIJob job) {
        super(context, job);
    }

    @Override
    public void clearCache() {
        // Runs on the async worker, so clearCache returns before the cache is empty; exceptions
        // are reported under clear_cache.
        getModuleContext().getAsyncWorker().post(new BaseTask() {
            @Override
            public void doRun() {
                getModuleContext().getCacheManager().clearCache();
            }

            @Override
            public void handleCatchException(Throwable e) {
                if (getModuleContext() != null && getModuleContext().getExceptionHandler() != null) {
                    getModuleContext().getExceptionHandler().handleCatchException(e, "clear_cache");
                }
            }
        });
    }

    @Override
    public boolean start(StartConfig.Builder builder, IDataCallBack callBack) {
        // If the daily limit is already reached, returns true without starting the engine; this
        // check also restarts an expired daily window.
        if (isOverMaxSamplesCountDaily()) {
            return true;
        }
        // Called for each sample the engine produces: it counts the sample, stops the engine when
        // a limit is hit, then either passes the data to handleDataCallBack or lets the caller's
        // callback choose between uploading and falling back to crash records.
        StartCallback startCallback = new StartCallback() {
            @Override
            public void onMasterDataCallBack(int errCode, TrackReport dataReq) {
                boolean hasData;
                boolean isNeedSendIfCacheSupport;
                boolean isNeedStopEngine = false;
                // Failed callbacks count too; with the default limit 6 the sixth callback stops
                // the engine, and isNeedStopEngine keeps the daily check below from calling
                // stopNow again.
                mCurtSamplesCountPerTime++;
                if (mCurtSamplesCountPerTime >= getModuleContext().getConfigManager().
                        getTSConfig().getMaxSamplesLimitPerTime()) {
                    isNeedStopEngine = true;
                    stopNow();
                }

                // Without a caller callback, only successful samples go to handleDataCallBack, and
                // nothing is added to the daily count.
                if (callBack == null) {
                    if (errCode == 0) {
                        handleDataCallBack(dataReq, builder);
                    }
                    return;
                }

                if (errCode == 0 && dataReq != null) {
                    hasData = true;
                } else {
                    hasData = false;
                }
                Log.i("TuringSMI",
                        "[method: start-->masterDataCallBack ] " + hasData + ", retCode : " + errCode);
                // The caller's answer decides whether data is uploaded now, or, when no data came,
                // whether pending crash records are sent.
                isNeedSendIfCacheSupport = callBack.onDataCallBack(hasData);
                if (hasData) {
                    // Read, add one, store: a stored 11 with the default limit 12 becomes 12 and
                    // stops the engine, unless the per-run limit already did.
                    int count = getSampleCountDaily() + 1;
                    countSamplesDaily(count);
                    if (!isNeedStopEngine) {
                        if (count >= getModuleContext().getConfigManager().getTSConfig()
                                .getMaxSamplesLimitDaily()) {
                            stopNow();
                        }
                    }
                }


                if (!hasData) {
                    //没有样本数据,失败了,则执行原有数据
                    if (isNeedSendIfCacheSupport) {
                        //需要使用先执行现有本地数据
                        uploadLocalBgly(builder.getGestureType(), new ISharkLoader() {
                            @Override
                            public void request(int type, int subType, BaseStruct req,
                                                BaseStruct resp, ISharksCallBack callback) {
                                // When the client is null no request is sent, so the crash
                                // callback never runs and nothing local is deleted.
                                if (mClient != null) {
                                    mClient.sendRequest(type, subType, req, resp, callback);
                                }
                            }

                            @Override
                            public void onUploadResult(UploadResult uploadResult) {
                                // ignore
                            }
                        });
                    }
                } else {
                    //有样本数据
                    if (isNeedSendIfCacheSupport) {
                        // Copies the start settings into an upload with isCache true, so if the
                        // send fails, handleUploadImmediately stores the sample as a local train
                        // sample.
                        UploadConfig.Builder uploadBuilder = UploadConfig.build()
                                .setUniqueId(builder.getUniqueId()).setScenes(builder.getScenes())
                                .setDataUsageType(builder.getDataUsageType())
                                .setGestureType(builder.getGestureType())
                                .setDataReq(dataReq)
                                .setIsCache(true);
                        // Since dataReq is non-null, this goes to uploadImmediately, and its
                        // result reaches the caller's onUploadResult.
                        upload(uploadBuilder, new ISharkLoader() {
                            @Override
                            public void onUploadResult(UploadResult uploadResult) {
                                callBack.onUploadResult(uploadResult);
                            }

                            @Override
                            public void request(int type, int subType, BaseStruct req,
                                                BaseStruct resp, ISharksCallBack callback) {
                                if (mClient != null) {
                                    mClient.sendRequest(type, subType, req, resp, callback);
                                }
                            }
                        });
                    } else {
                        // Reached only with data, where errCode is already zero, so samples the
                        // caller chose not to send go to handleDataCallBack.
                        if (errCode == 0) {
                            handleDataCallBack(dataReq, builder);
                        }
                    }
                }
            }
        };
        // Reset before the engine starts so callbacks from an earlier run do not count toward this
        // run's limit.
        mCurtSamplesCountPerTime = 0;
        return startMasterEngine(builder, startCallback);
    }

    @Override
    public boolean stop(StopConfig.Builder builder) {
        // Returns false if the master manager throws; the exception is reported under stop.
        boolean ret = false;
        try {
            ret = getMasterManager().stop(builder);
        } catch (Throwable e) {
            if (getModuleContext() != null && getModuleContext().getExceptionHandler() != null) {
                getModuleContext().getExceptionHandler().handleCatchException(e, "stop");
            }
        }
        return ret;
    }

    @Override
    public boolean upload(final UploadConfig.Builder builder) {
        // Always returns true because the work is only queued; the upload result goes to an
        // onUploadResult that ignores it.
        upload(builder, new ISharkLoader() {
            @Override
            public void request(int type, int subType, BaseStruct req, BaseStruct resp,
                                ISharksCallBack callback) {
                if (mClient != null) {
                    mClient.sendRequest(type, subType, req, resp, callback);
                }
            }

            @Override
            public void onUploadResult(UploadResult uploadResult) {
                //Ignored
            }
        });
        return true;
    }

    private boolean upload(final UploadConfig.Builder builder, final ISharkLoader sharkLoader) {
        // With no dataReq, stored samples are sent; with a dataReq, that report is sent at once.
        if (builder.getDataReq() == null) {
            return uploadLocal(builder, sharkLoader);
        }
        return uploadImmediately(builder, sharkLoader);
    }

    private boolean uploadImmediately(final UploadConfig.Builder builder,
            final ISharkLoader sharkLoader) {
        // Adds statistics and at most one crash record to the report before sending, and keeps
        // references to both so they can be deleted after a success or a cached failure.
        getModuleContext().getAsyncWorker().post(new BaseTask() {
            @Override
            public void doRun() {
                Map<File, String> statistics = getStatistics();
                // dataReq must be a TrackReport, or this cast throws and the task reports the
                // error under upload_now.
                buildStatisticsField((TrackReport) builder.getDataReq(), statistics);
                // Only the first returned record is used; crashRecord stays null when the list is
                // null or empty.
                List<CrashRecord> crashRecords = getReportCrash(1, getSDKInfo());
                CrashRecord crashRecord = null;
                if (crashRecords != null && !crashRecords.isEmpty()) {
                    crashRecord = crashRecords.get(0);
                }
                buildCrashField((TrackReport) builder.getDataReq(), crashRecord);
                final CrashRecord buglyMode = crashRecord;
                ISharksCallBack callBack = new ISharksCallBack() {
                    @Override
                    public void onFinish(int retCode, int cmdId, int errCode,
                            int dataRetCode, BaseStruct resp) {
                        boolean isSuccess = false;
                        // All four checks must pass; for example retCode 0 and errCode 0 with a
                        // cmdId other than the gesture submode still count as a failure.
                        isSuccess = retCode == 0 && resp != null && errCode == 0 &&
                                cmdId == GestureUtil.getGestureSubMode(
                                        builder.getGestureType());
                        UploadResult result = buildUploadResult(isSuccess, errCode, resp,
                                builder.getDataUsageType());
                        // The caller receives the result before the local cleanup or caching runs.
                        sharkLoader.onUploadResult(result);
                        handleUploadImmediately(isSuccess, builder, statistics, buglyMode);
                    }
                };
                // Mode and submode come from the builder's gesture type, and a fresh ExtraInfo is
                // passed as the response struct.
                sharkLoader.request(GestureUtil.getGestureMode(builder.getGestureType()),
                        GestureUtil.getGestureSubMode(builder.getGestureType()),
                        builder.getDataReq(), new ExtraInfo(), callBack);
            }

            @Override
            public void handleCatchException(Throwable throwable) {
                if (getModuleContext() != null && getModuleContext().getExceptionHandler() != null) {
                    getModuleContext().getExceptionHandler().handleCatchException(throwable, "upload_now");
                }
            }
        });
        return true;
    }

    private boolean uploadLocal(final UploadConfig.Builder builder, final ISharkLoader sharkLoader) {
        getModuleContext().getAsyncWorker().post(new BaseTask() {
            @Override
            public void doRun() {
                // Stored crash records are sent only when uploadSamplesByScenes returns false for
                // the builder's scenes.
                if (!(uploadSamplesByScenes(sharkLoader, builder.getScenes()))) {
                    uploadLocalBgly(builder.getGestureType(), sharkLoader);
                }
            }

            @Override
            public void handleCatchException(Throwable throwable) {
                if (getModuleContext() != null && getModuleContext().getExceptionHandler() != null) {
                    getModuleContext().getExceptionHandler().handleCatchException(throwable, "upload_local");
                }
            }
        });
        return true;
    }

    /**
     * Decides whether the statistics and crash record attached to an upload may be deleted: after
     * a success, or after a failure that was stored locally.
     */
    protected void handleUploadImmediately(boolean isSuccess, UploadConfig.Builder builder,
            Map<File, String> statistics, CrashRecord buglyMode) {
        // a failed upload is kept as a local sample when caching is enabled
        boolean isStored = false;
        if (!isSuccess && builder.isIsCache()) {
            isStored = storageTrainSample(builder.getDataUsageType(), builder.getGestureType(),
                    builder.getUniqueId(), builder.getScenes(), (TrackReport) builder.getDataReq());
        }
        // When isCache is false or storing fails, a failed upload leaves its statistics and crash
        // record in place so a later upload can send them again.
        if (!isSuccess && !isStored) {
            return;
        }
        deleteStatistics(statistics);
        deleteBuglyCrash(buglyMode);
    }

    /**
     * Sends the first pending crash record together with the statistics as a request of its own,
     * and returns early when there is no loader, no crash record or no built request.
     */
    protected void uploadLocalBgly(GestureType type, final ISharkLoader sharkLoader) {
        if (sharkLoader == null) {
            return;
        }
        List<CrashRecord> crashRecords = getReportCrash(1, getSDKInfo());
        // Statistics are never sent on their own: without a crash record the method stops here.
        if ((crashRecords == null) || (crashRecords.size() <= 0)) {
            return;
        }
        Map<File, String> statistics = getStatistics();
        CrashRecord crashRecord = null;
        if (crashRecords != null && !crashRecords.isEmpty()) {
            crashRecord = crashRecords.get(0);
        }
        TrackReport req = buildCrashReq(crashRecord, statistics);
        if (req == null) {
            return;
        }
        final CrashRecord buglyMode = crashRecord;
        
        ISharksCallBack callBack = new ISharksCallBack() {
            @Override
            public void onFinish(int retCode, int cmdId, int errCode, int dataRetCode,
                    BaseStruct resp) {
                // Unlike uploadImmediately, retCode and cmdId are not checked here; errCode zero
                // and a response are enough to delete both.
                if ((errCode == 0) && (resp != null)) {
                    deleteStatistics(statistics);
                    deleteBuglyCrash(buglyMode);
                }
            }
        };
        sharkLoader.request(GestureUtil.getGestureMode(type),
                GestureUtil.getGestureSubMode(type),
                req, new ExtraInfo(), callBack);
    }

    /**
     * Sends one stored report; dataCallBack must be an ISharkLoader, and a null report sends
     * nothing.
     */
    @Override
    protected void uploadLocalSample(Object dataCallBack, final TrackReport report,
                            final String sampleLocalData) {
        if (!(dataCallBack instanceof ISharkLoader)) {
            return;
        }

        final ISharkLoader sharkLoader = (ISharkLoader) dataCallBack;
        if (report != null) {
            // Mode and submode follow the gesture type taken from the stored report, not the
            // current configuration.
            final GestureType gType = getAndDeleteGestureFeature(report);
            ISharksCallBack callBack = new ISharksCallBack() {
                @Override
                public void onFinish(int retCode, int cmdId, int errCode, int dataRetCode,
                        BaseStruct resp) {
                    // The file at sampleLocalData is deleted only when both codes are zero, a
                    // response arrived and cmdId matches the submode; otherwise it stays for a
                    // later attempt.
                    if ((retCode == 0) && (resp != null)) {
                        if ((errCode == 0) && (cmdId == GestureUtil.getGestureSubMode(gType))) {
                            ExtraInfo extraInfo = (ExtraInfo) resp;
                            FileUtil.deleteFile(sampleLocalData);
                        }
                    }
                }
            };
            sharkLoader.request(GestureUtil.getGestureMode(gType),
                    GestureUtil.getGestureSubMode(gType),
                    report, new ExtraInfo(), callBack);
        }
    }

    /**
     * Callbacks counted since the latest start; compared against the per-run limit.
     */
    private int mCurtSamplesCountPerTime;

    /**
     * The daily count is stored as a decimal string under k_m_c_d; a missing store or an empty
     * value gives 0, and a non-numeric value throws NumberFormatException.
     */
    private int getSampleCountDaily() {
        KeyValueStore sdkCacheDb = getModuleContext().getCacheManager().getKeyValueStore();
        if (sdkCacheDb == null) {
            return 0;
        } else {
            String val = sdkCacheDb.getValue("k_m_c_d");
            return TextUtils.isEmpty(val) ? 0 : Integer.valueOf(val);
        }
    }

    /**
     * Overwrites the stored value rather than adding to it; without a store nothing is saved, so
     * the daily count reads as 0.
     */
    private void countSamplesDaily(int count) {
        KeyValueStore sdkCacheDb = getModuleContext().getCacheManager().getKeyValueStore();
        if (sdkCacheDb == null) {
            return;
        }
        sdkCacheDb.putValue("k_m_c_d", String.valueOf(count));
    }

    /**
     * Also maintains the 24-hour window: the first call stores the current time under k_d_s and
     * zeroes the count, and later calls measure from that start.
     */
    private boolean isOverMaxSamplesCountDaily() {
        KeyValueStore sdkCacheDb = getModuleContext().getCacheManager().getKeyValueStore();
        if (sdkCacheDb == null) {
            return false;
        }
        String value = sdkCacheDb.getValue("k_d_s");
        if (TextUtils.isEmpty(value)) {
            sdkCacheDb.putValue("k_d_s", String.valueOf(System.currentTimeMillis()));
            countSamplesDaily(0);
            return false;
        }
        long oldTime = Long.valueOf(value);
        long curTime = System.currentTimeMillis();
        // 1000*3600*24 is 86,400,000 and fits in an int. For a window starting at 1,000, a current
        // time of 86,401,000 gives exactly that difference, so the window restarts. Because of
        // abs, a clock set back by a day or more restarts it too.
        if (Math.abs(curTime - oldTime) >= 1000 * 3600 * 24) {
            sdkCacheDb.putValue("k_d_s", String.valueOf(curTime));
            countSamplesDaily(0);
            return false;
        }
        // Within the window, a stored 12 against the default limit 12 counts as over the limit.
        return getSampleCountDaily() >=
                getModuleContext().getConfigManager().getTSConfig().getMaxSamplesLimitDaily();
    }

    /**
     * Stops the engine immediately; returns false and reports under stop_Immediately if the call
     * throws.
     */
    private boolean stopNow() {
        boolean ret = false;
        try {
            ret = getMasterManager().stopImmediately();
        } catch (Throwable e) {
            if (getModuleContext() != null && getModuleContext().getExceptionHandler() != null) {
                getModuleContext().getExceptionHandler().handleCatchException(e, "stop_Immediately");
            }
        }
        return ret;
    }
}
