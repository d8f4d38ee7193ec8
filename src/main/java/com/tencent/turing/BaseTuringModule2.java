/*
 * Base class for a module that initializes an engine, stores report samples on the device, and
 * attaches pending statistics and crash data to outgoing reports. The constructor builds a
 * TuringEnvironment and registers the instance as its exception handler. initTuringSMI must then
 * run init, which records sensor state and creates the EngineController that startMasterEngine
 * uses. handleDataCallBack fills a TrackReport with statistics and one crash record and stores it
 * as a sample. It deletes the source statistics and crash files only when that sample was stored.
 * Subclasses supply uploadLocalSample, which uploadSamplesByScenes calls once for each stored
 * sample.
 */
package com.tencent.turing;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.turingsmi.sdk.DataUsageType;
import com.tencent.turingsmi.sdk.GestureType;
import com.tencent.turingsmi.sdk.StartConfig;
import com.tencent.turingsmi.sdk.TuringSMIException;
import com.tencent.turingsmi.sdk.TuringSMIJob;
import com.tencent.turingsmi.sdk.UploadResult;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class BaseTuringModule2 implements ExceptionHandler, TuringModule {
	private static final String TAG = "";
	private static final String DF_KEY_GESTURE = "df_key_gesture";
	/**
	 * Created in init, so it stays null until initTuringSMI has run; a start before that throws
	 * inside startMasterEngine's try and yields false.
	 */
	private EngineController mMasterManager;
	/**
	 * Created in the constructor and handed to every helper; gives access to the state, event and
	 * value stores used below.
	 */
	private TuringEnvironment mModuleContext;

	/**
	 * Appends a df_key_gesture entry holding the gesture type's string form, creating the entry
	 * list if it is absent; a null report is returned unchanged. getAndDeleteGestureFeature later
	 * finds and removes this entry.
	 */
	private TrackReport buildGestureFeature(GestureType type, TrackReport report) {
		if (report != null) {
			if (report.entries == null)
				report.entries = new ArrayList<>();
			StringPair gestureEntry = new StringPair();
			gestureEntry.first = DF_KEY_GESTURE;
			gestureEntry.second = type.toString();
			report.entries.add(gestureEntry);
		}
		return report;
	}

	/**
	 * Writes sensor state into the value store and returns its allSensorsPresent flag; init
	 * ignores the return value, but initTuringSMI logs the stored flag.
	 */
	private boolean checkSensors() {
		SensorUtils.fillSensorState(getModuleContext().getAppContext(), this.getModuleContext().getValueStore());
		return getModuleContext().getValueStore().allSensorsPresent;
	}

	/**
	 * Initialization is refused with code 104 when the environment has no application context.
	 */
	private void verify() throws TuringSMIException {
		if (getModuleContext().getAppContext() == null)
			throw new TuringSMIException(104, "the context is error");
	}

	/**
	 * Returns false when the report, the record or its bytes are null; handleDataCallBack then
	 * keeps the crash files.
	 */
	protected boolean buildCrashField(TrackReport report, CrashRecord crashRecord) {
		if ((report == null) || (crashRecord == null) || (crashRecord.data == null))
			return false;
		report.payload = crashRecord.data;
		return true;
	}

	/**
	 * Builds a training-use report with the entry usage=crashVal and adds the buildTuringFdItem
	 * pair as a property when there is one. Payload and extra are filled from the crash record and
	 * the statistics, and either stays unset when its input is empty.
	 */
	protected TrackReport buildCrashReq(CrashRecord record, Map<File, String> stateFiles) {
		if (record == null)
			return null;
		TrackReport report = new TrackReport();
		TuringRequestUtils.fillRequestInfo(this.getModuleContext(), report, DataUsageType.DATA_USAGE_TYPE_TRAIN);
		ArrayList<StringPair> entries = new ArrayList<>();
		StringPair usageEntry = new StringPair();
		usageEntry.first = "usage";
		usageEntry.second = "crashVal";
		entries.add(usageEntry);
		report.entries = entries;
		StringPair tcApp = TuringRequestUtils.buildTuringFdItem();
		if (tcApp != null) {
			if (report.properties == null)
				report.properties = new HashMap<>();
			report.properties.put(tcApp.first, tcApp.second);
		}
		buildCrashField(report, record);
		buildStatisticsField(report, stateFiles);
		return report;
	}

	/**
	 * Returns false for a null report, a null or empty file map, or an empty statistics string;
	 * callers then leave the statistics files in place.
	 */
	protected boolean buildStatisticsField(TrackReport report, Map<File, String> stateFiles) {
		if ((report == null) || (stateFiles == null) || stateFiles.isEmpty())
			return false;
		String statisticsValue = mModuleContext.getStateHelper().buildStatistics(stateFiles);
		if (TextUtils.isEmpty(statisticsValue))
			return false;
		report.extra = statisticsValue;
		return true;
	}
	
	/**
	 * The worker gets the name turing_smi and the value 5; init discards the returned object.
	 */
	protected AsyncWorker buildTuringAsyncWorker() {
		return new AsyncWorker(this.getModuleContext(), "turing_smi", 5);
	}
	
	/**
	 * Without innerFlag or an ExtraInfo record, the result carries the given errorCode and no
	 * identify data. With both, the record's own errorCode is used, and its level, ratio and
	 * extras are attached unless the usage is TRAIN. Example: innerFlag true, an ExtraInfo with
	 * errorCode 0 and usage IDENTIFY_TRAIN give code 0 plus identify data.
	 */
	protected UploadResult buildUploadResult(boolean innerFlag, int errorCode, BaseStruct record, DataUsageType dataUsage) {
		UploadResult.IdentifyResult identifyResultData = null;
		int identifyResult = errorCode;
		if (innerFlag && (record instanceof ExtraInfo)) {
			ExtraInfo extraInfo = (ExtraInfo) record;
			identifyResult = extraInfo.errorCode;
			if (dataUsage != DataUsageType.DATA_USAGE_TYPE_TRAIN) {
				identifyResultData = new UploadResult.IdentifyResult(extraInfo.level, extraInfo.ratio, extraInfo.extras);
			}
		}
		return new UploadResult(identifyResult, identifyResultData);
	}
	
	/**
	 * Records the throwable as a crash tagged with s; a failure while recording is printed and
	 * gives false.
	 */
	@Override
	public boolean handleCatchException(Throwable ex, String s) {
		try {
			return CrashReporter.getInstance().reportException(getModuleContext(), ex, s);
		} catch (Throwable throwable) {
			throwable.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Called by uploadSamplesByScenes with each stored report and the string stored beside it,
	 * which arrives as packageName.
	 */
	protected abstract void uploadLocalSample(Object uploadTarget, TrackReport trackReport, String packageName);
	
	public String getSDKInfo() {
		return "V_10_CL2LW8R3ZP5JX2MB_2022-03-31-11-56_301076_10";
	}
	
	/**
	 * Deletes every non-empty path listed in the record; a null record or an empty path list does
	 * nothing.
	 */
	protected void deleteBuglyCrash(CrashRecord crashRecord) {
		if ((crashRecord == null) || crashRecord.fileNames == null || crashRecord.fileNames.isEmpty())
			return;
		Iterator<String> iterator = crashRecord.fileNames.iterator();
		while (iterator.hasNext()) {
			String str = iterator.next();
			if (!TextUtils.isEmpty(str))
				FileUtil.deleteFile(str);
		}
	}

	protected void deleteStatistics(Map<File, String> fileStringMap) {
		mModuleContext.getStateHelper().removeStatistics(fileStringMap);
	}
	
	/**
	 * Takes the last entry keyed df_key_gesture, removes it from the report and maps its value
	 * back to a type. The result is GESTURETYPE_MULTI on an exact match and GESTURETYPE_SINGLE for
	 * any other value. Returns null when there are no entries or no such key.
	 */
	protected GestureType getAndDeleteGestureFeature(TrackReport trackReport) {
		if ((trackReport == null) || (trackReport.entries == null) || trackReport.entries.isEmpty()) {
			return null;
		}
		StringPair gestureEntry;
		// search from the newest entry backwards
		int i = trackReport.entries.size() - 1;
		while (true) {
			if (i < 0) {
				gestureEntry = null;
				break;
			}
			gestureEntry = trackReport.entries.get(i);
			if ((gestureEntry.first != null) && (TextUtils.equals(gestureEntry.first, DF_KEY_GESTURE)))
				break;
			i--;
		}
		if (gestureEntry == null) {
			return null;
		}
		trackReport.entries.remove(gestureEntry);
		if (TextUtils.equals(gestureEntry.second, GestureType.GESTURETYPE_MULTI.toString()))
			return GestureType.GESTURETYPE_MULTI;
		return GestureType.GESTURETYPE_SINGLE;
	}

	protected EngineController getMasterManager() {
		return mMasterManager;
	}
	
	protected TuringEnvironment getModuleContext() {
		return mModuleContext;
	}

	/**
	 * The file limit is limitedBatch times five. Example: limitedBatch 1 fetches at most five
	 * crash files, which form a single record.
	 */
	protected List<CrashRecord> getReportCrash(int limitedBatch, String fingerPrint) {
		return CrashReporter.getInstance().loadCrashRecords(getModuleContext(), CrashReporter.getInstance().calcFetchLimit(limitedBatch), fingerPrint);
	}

	protected Map<File, String> getStatistics() {
		return mModuleContext.getStateHelper().loadStatistics();
	}

	/**
	 * Attaches statistics and the first crash record to the report, then saves the report as a
	 * training sample. Each set of source files is deleted only when its field was set and the
	 * sample was stored, so a failed save leaves everything for a later call.
	 */
	protected void handleDataCallBack(TrackReport report, StartConfig.Builder builder) {
		Map<File, String> statistics = getStatistics();
		boolean statisticsHandle = buildStatisticsField(report, getStatistics());
		List<CrashRecord> crashRecords = getReportCrash(1, getSDKInfo());
		CrashRecord blockCrashRecord = (crashRecords == null || crashRecords.isEmpty()) ? null : crashRecords.get(0);
		boolean crashHandle = buildCrashField(report, blockCrashRecord);
		boolean storeHandle = storageTrainSample(builder.getDataUsageType(), builder.getGestureType(), builder.getUniqueId(),
				builder.getScenes(), report);
		if (storeHandle && statisticsHandle) {
			deleteStatistics(statistics);
		}
		if (storeHandle && crashHandle) {
			deleteBuglyCrash(blockCrashRecord);
		}
	}
	
	/**
	 * Sensor state must reach the value store before initTuringSMI logs it, and mMasterManager
	 * must exist before startMasterEngine runs. addCount(0, 1) adds one to the counter at index 0.
	 */
	protected void init() {
		checkSensors();
		mMasterManager = new MasterEngineModule(mModuleContext);
		buildTuringAsyncWorker();
		getModuleContext().getStateHelper().addCount(0, 1);
		TuringFdManager.getInstance().init(mModuleContext);
	}

	/**
	 * Throws only when the context is missing; any other failure in init goes to the exception
	 * handler and yields false. The debug line joins the SDK info, the sensor flag and fixed
	 * literals.
	 */
	public boolean initTuringSMI() throws TuringSMIException {
		verify();
		boolean result = false;
		try {
			init();
			result = true;
			Log.d("TuringSMI", "TuringSMI " + getSDKInfo() + "-" + getModuleContext().getValueStore().allSensorsPresent + "-" + false + "_" + true + "_"
					+ false + "_" + true + "_" + true);

		} catch (Throwable e) {
			if ((getModuleContext() != null) && (getModuleContext().getExceptionHandler() != null))
				getModuleContext().getExceptionHandler().handleCatchException(e, "init");
		}
		return result;
	}

	/**
	 * Switches.setEnabled(false) runs before the environment exists; the environment then sends
	 * caught exceptions back to this module's handleCatchException.
	 */
	public BaseTuringModule2(Context context, TuringSMIJob turingSMIJob) {
		Switches.setEnabled(false);
		this.mModuleContext = new TuringEnvironment(context, turingSMIJob);
		this.mModuleContext.setExceptionHandler(this);
	}

	/**
	 * A failure inside start goes to the exception handler and yields false; the counter at index
	 * 3 is incremented whether or not the start succeeded.
	 */
	protected boolean startMasterEngine(StartConfig.Builder builder, StartCallback callback) {
		boolean result = false;
		try {
			result = getMasterManager().start(builder, callback);
		} catch (Throwable e) {
			if ((getModuleContext() != null) && (getModuleContext().getExceptionHandler() != null))
				getModuleContext().getExceptionHandler().handleCatchException(e, "start_ct");
		}
		this.getModuleContext().getStateHelper().addCount(3, 1);
		return result;
	}
	
	/**
	 * Only TRAIN and IDENTIFY_TRAIN usages are saved. The gesture entry is appended to the
	 * caller's report before saving.
	 */
	protected boolean storageTrainSample(DataUsageType dataUsageType, GestureType gestureType, String jobId, int sceneId, TrackReport report) {
		if ((dataUsageType != DataUsageType.DATA_USAGE_TYPE_TRAIN) && (dataUsageType != DataUsageType.DATA_USAGE_TYPE_IDENTIFY_TRAIN)) {
			return false;
		}
		return mModuleContext.getEventHelper().saveSample(jobId, sceneId, buildGestureFeature(gestureType, report));
	}

	/**
	 * Returns true when at least one sample was loaded, whatever uploadLocalSample does with it.
	 */
	protected boolean uploadSamplesByScenes(Object uploadTarget, int scenes) {
		Map<TrackReport, String> samples = mModuleContext.getEventHelper().loadSamples(scenes);
		boolean flag = false;
		if ((samples != null) && (!samples.isEmpty())) {
			Iterator<Map.Entry<TrackReport, String>> iterator = samples.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<TrackReport, String> entry = iterator.next();
				uploadLocalSample(uploadTarget, entry.getKey(), entry.getValue());
			}
			flag = true;
		}
		return flag;
	}
}
