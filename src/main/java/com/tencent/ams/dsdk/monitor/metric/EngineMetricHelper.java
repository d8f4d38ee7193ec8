/*
 * Times the creation of an engine and reports its start, success or failure to DynamicReporter,
 * tagged with module id, bundle version, ad type and engine name. A helper comes from
 * getMetricHelper, and onWillCreateEngine must run first so that the later callbacks measure
 * elapsed time from it.
 */
package com.tencent.ams.dsdk.monitor.metric;

import android.os.SystemClock;

import com.tencent.ams.dsdk.data.ModuleInfo;

import java.util.HashMap;
import java.util.Map;

public final class EngineMetricHelper {
	private final String mModuleId;
	private final String mAdType;
	private final String mBundleVersion;
	private final String mEngineName;
	/**
	 * Uptime recorded by onWillCreateEngine; it stays zero until then, so an earlier callback
	 * would report uptime since boot as its delta.
	 */
	private long createTimeMills;

	public void onWillCreateEngine() {
		createTimeMills = SystemClock.uptimeMillis();
		DynamicReporter.reportDKCreateEngineStart(mEngineName, mModuleId, mBundleVersion, mAdType);
	}

	public void onEngineInitializeError(int errorCode) {
		long delta = SystemClock.uptimeMillis() - createTimeMills;
		DynamicReporter.reportDKCreateEngineFail(delta, errorCode, mEngineName, mModuleId, mBundleVersion, mAdType);
	}

	public void onEngineInitialized() {
		long delta = SystemClock.uptimeMillis() - createTimeMills;
		DynamicReporter.reportDKCreateEngineSuccess(delta, mEngineName, mModuleId, mBundleVersion, mAdType);
	}

	public static EngineMetricHelper getMetricHelper(ModuleInfo info, Map<String, String> extInfo, String engineName) {
		// An empty map stands in for null, so the "PKAT" lookup yields a null ad type instead of
		// throwing.
		if (extInfo == null) {
			extInfo = new HashMap<>(0);
		}
		// Without module info, the id and version are reported as null.
		if (info == null) {
			return new EngineMetricHelper(null, extInfo.get("PKAT"), null, engineName);
		}
		return new EngineMetricHelper(info.getId(), extInfo.get("PKAT"), info.getVersion(), engineName);
	}

	private EngineMetricHelper(String moduleId, String adType, String bundleVersion, String engineName) {
		mModuleId = moduleId;
		mAdType = adType;
		mEngineName = engineName;
		mBundleVersion = bundleVersion;
	}
}
