/*
 * Builds a table of integer control values from a locally stored JSON array of strategies and
 * posts each one to native code through GPMNativeHelper.postRemoteValue.
 * initNativeCCStrategyByStandalone first loads the cached user id, then opens the local test file
 * if it exists or else the downloaded config file, and passes the stream to paresCCJson, which
 * runs readStrategy on each array element. Each strategy's filter keys are checked in the order
 * they appear. The first filter that fails skips the rest of that strategy, and its "config"
 * object is merged into mRemoteCCMap only if the reader reaches it. When strategies give the same
 * key, the one with the highest priority wins.
 */
package com.tencent.gcloud.gpm.standalonecc;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.JsonReader;

import com.tencent.gcloud.gpm.jni.GPMNativeHelper;
import com.tencent.gcloud.gpm.utils.DeviceInfoHelper;
import com.tencent.gcloud.gpm.utils.GPMLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class CC {

	/**
	 * Exclusive upper bound for generateSeed. A strategy's "gray" value is read on this scale, so
	 * gray 10000 keeps the strategy on every load and gray 0 keeps it on none.
	 */
	public static final int MAX_SEED_VALUE = 10000;

	/**
	 * Holds the merged result, keyed by config name. It lives as long as the instance, so loading
	 * again on the same object merges into earlier entries instead of replacing them.
	 */
	private HashMap<String, CCInfo> mRemoteCCMap = null;

	private DeviceInfoHelper deviceInfoHelper = null;

	/**
	 * Compared with "openid" lists in readStrategy. It stays null until getCacheUserId has run.
	 */
	private String defaultUserId = null;

	public CC(DeviceInfoHelper deviceInfoHelper) {
		mRemoteCCMap = new HashMap<String, CCInfo>();
		this.deviceInfoHelper = deviceInfoHelper;
	}

	/**
	 * Pairs a value with the priority of the strategy that supplied it, so readConfig can decide
	 * whether a later strategy may override it.
	 */
	static class CCInfo {
		private int mValue = 0;
		private int mPriority = 0;

		public CCInfo(int value, int priority) {
			this.mValue = value;
			this.mPriority = priority;
		}
	}

	private void getCacheUserId(Context context) {
		SharedPreferences sp = context.getSharedPreferences("apm_cfg",
				Context.MODE_PRIVATE);

		if (sp != null) {
			// Falls back to "APM_HN" when no name was stored, so an openid list must contain that
			// literal to match a device with no saved name.
			defaultUserId = sp.getString("apm_user_name", "APM_HN");
		}
	}

	/**
	 * The reader must be positioned at the start of an array. Duplicate numbers collapse into one
	 * set entry.
	 */
	private static Set<Integer> readIntSet(JsonReader reader)
			throws IOException {
		Set<Integer> set = new HashSet<Integer>();

		StringBuffer sbr = new StringBuffer();
		sbr.append("int array: ");
		reader.beginArray();
		while (reader.hasNext()) {
			int val = reader.nextInt();
			sbr.append(String.valueOf(val) + "|");
			set.add(val);
		}
		reader.endArray();
		GPMLogger.d(sbr.toString());
		return set;
	}

	private void readConfig(JsonReader reader, int priority) throws IOException {
		reader.beginObject();
		while (reader.hasNext()) {
			String configKey = reader.nextName();
			int configValue = reader.nextInt();
			GPMLogger.d("cc value: " + configKey + " " + configValue);

			// Replacing a value needs a strictly higher priority. With an entry at priority 2, a
			// later strategy at 2 is ignored and one at 3 overwrites it, so among equal priorities
			// the first strategy read wins.
			CCInfo info = mRemoteCCMap.get(configKey);
			if (info != null && info.mPriority < priority) {
				info.mPriority = priority;
				info.mValue = configValue;
			} else if (info == null) {
				mRemoteCCMap.put(configKey, new CCInfo(configValue, priority));
			}
		}
		reader.endObject();
	}

	/**
	 * Returns null instead of throwing when the downloaded file does not exist yet, and the caller
	 * treats that as nothing to apply.
	 */
	private FileInputStream getCCFile(Context context)
			throws FileNotFoundException {
		FileInputStream inputStream = null;
		File dir = context.getFileStreamPath("apm_standalone_cc");
		if (dir != null && dir.exists()) {
			inputStream = context.openFileInput("apm_standalone_cc");
		}

		return inputStream;
	}

	/**
	 * List entries are lower-cased by default, so brand and model lists match regardless of case.
	 * Openid lists pass false and are compared exactly.
	 */
	private static Set<String> readStringSet(JsonReader reader, boolean toLowerCase) throws IOException {
		Set<String> set = new HashSet<String>();
		StringBuffer sbr = new StringBuffer();
		sbr.append("str array: ");

		reader.beginArray();
		while (reader.hasNext()) {
			String val = reader.nextString();
			if (toLowerCase) {
				val = val.toLowerCase();
			}
			set.add(val);
			sbr.append(val + "|");
		}
		reader.endArray();
		GPMLogger.d(sbr.toString());
		return set;
	}

	private static Set<String> readStringSet(JsonReader reader) throws IOException {
		return readStringSet(reader, true);
	}

	private static int generateSeed() {
		// Math.random is in [0, 1), so the result ranges from 0 to 9999; for example, 0.4237 gives
		// 4237.
		return (int) (Math.random() * MAX_SEED_VALUE);
	}

	private void readStrategy(JsonReader reader) throws IOException {

		reader.beginObject();
		// Priority applies only to a "config" object read after it. A config that comes before
		// "priority" in the same object is merged at priority 0.
		int priority = 0; // add a priority to control the strategy
		while (reader.hasNext()) {
			String name = reader.nextName();
			GPMLogger.d("====cc begin===== " + name);
			if (name.equals("priority")) {
				priority = reader.nextInt();
			} else if (name.equals("gray")) {
				int gray = reader.nextInt();
				// A fresh seed is drawn for each strategy on each load. With gray 2500 the
				// strategy passes only when the seed is 0 to 2499, about a quarter of loads.
				int seed = generateSeed();
				if (seed >= gray) {
					GPMLogger.d("current strategy disable by gray , current gray: " + gray);
					// By the time of this break the filter's value has already been consumed, so
					// the trailing loop can skip the remaining name/value pairs cleanly.
					break;
				}
			} else if (name.equals("openid")) {
				Set<String> openids = readStringSet(reader, false);
				GPMLogger.d("cc current openid " + defaultUserId);
				// An empty list imposes no restriction. Otherwise the cached user id must appear
				// in it exactly, with matching case.
				if (!openids.isEmpty()) {
					if (!openids.contains(defaultUserId)) {
						GPMLogger.d("current strategy disable by openid");
						break;
					}
				}
			} else if (name.equals("sdk_version")) {
				GPMLogger.d("cc sdkVersion begin");
				Set<Integer> sdkVersions = readIntSet(reader);
				if (!sdkVersions.isEmpty()) {
					// The strategy survives a non-empty list only if the list contains the fixed
					// value 833.
					if (!sdkVersions.contains(833)) {
						GPMLogger.d("current strategy disable by sdk version");
						break;
					}
				}

			} else if (name.startsWith("app_version")
					&& (name.endsWith("_blacklist") || name.endsWith("_whitelist"))) {
				// Formed as dist version, a dot, then build version; for example, "2.1" and "45"
				// give "2.1.45". The list entries are lower-cased before the comparison.
				String distVersion = deviceInfoHelper.mAppDistVersion + "."
				        + deviceInfoHelper.mAppBuildVersion;
				GPMLogger.d("cc current appVersion " + distVersion);
				Set<String> appVersions = readStringSet(reader);
				// 黑名单为false，白名单为true
				boolean isWhiteList = name.endsWith("_whitelist");
				if (!appVersions.isEmpty()) {
					// The XOR disables the strategy in two cases: a whitelist that lacks the
					// value, or a blacklist that contains it. Example: whitelist ["1.0.3"] with
					// current "1.0.4" gives true ^ false = true, so the strategy is skipped.
					if (isWhiteList ^ appVersions.contains(distVersion)) {
						GPMLogger.d("current strategy disable by app version");
						break;
					}
				}
			} else if (name.startsWith("manu")
					&& (name.endsWith("_blacklist") || name.endsWith("_whitelist"))) {
				Set<String> manus = readStringSet(reader);
				String manu = deviceInfoHelper.mBrand.toLowerCase();
				GPMLogger.d("cc current manu " + manu);

				boolean isWhiteList = name.endsWith("_whitelist");

				if (!manus.isEmpty()) {
					if (isWhiteList ^ manus.contains(manu)) {
						GPMLogger.d("current strategy disable by manu");
						break;
					}
				}
			} else if (name.startsWith("model")
					&& (name.endsWith("_blacklist") || name.endsWith("_whitelist"))) {
				Set<String> models = readStringSet(reader);
				String model = deviceInfoHelper.mModel.toLowerCase();

				GPMLogger.d("cc current model " + model);

				boolean isWhiteList = name.endsWith("_whitelist");

				if (!models.isEmpty()) {
					if (isWhiteList ^ models.contains(model)) {
						GPMLogger.d("current strategy disable by model");
						break;
					}
				}
			} else if (name.startsWith("os_version")
					&& (name.endsWith("_blacklist") || name.endsWith("_whitelist"))) {
				// Compares integers against mOsSDKLevel, using the same whitelist/blacklist XOR
				// rule.
				Set<Integer> osVersions = readIntSet(reader);
				GPMLogger.d("cc current model " + deviceInfoHelper.mOsSDKLevel);
				boolean isWhiteList = name.endsWith("_whitelist");

				if (!osVersions.isEmpty()) {
					if (isWhiteList ^ osVersions.contains(deviceInfoHelper.mOsSDKLevel)) {
						GPMLogger.d("current strategy disable by os version");
						break;
					}
				}
			} else if (name.equals("config")) {
				// Filters that come after "config" in the same object are still checked, but a
				// later failure does not undo values already merged here.
				readConfig(reader, priority);
			} else {
				// Skipping the whole value keeps the reader aligned on the next name.
				reader.skipValue();
				GPMLogger.w("skip value : " + name);
			}
			GPMLogger.d("====cc end ====" + name);
		}

		// skip whatever remains of a disabled strategy
		while (reader.hasNext()) {
			reader.nextName();
			reader.skipValue();
		}
		reader.endObject();
	}

	/**
	 * Expects a top-level JSON array of strategy objects. Lenient mode also accepts non-strict
	 * JSON such as unquoted names. On an IOException it returns false, but entries merged from
	 * earlier strategies stay in mRemoteCCMap.
	 */
	private boolean paresCCJson(InputStream is) {
		JsonReader reader = null;

		try {
			reader = new JsonReader(new InputStreamReader(is, "utf-8"));
			reader.setLenient(true);
		} catch (UnsupportedEncodingException e) {
			GPMLogger.e("utf-8 reader failed " + e.getMessage());
			return false;
		}

		try {
			reader.beginArray();

			while (reader.hasNext()) {
				readStrategy(reader);
			}
			reader.endArray();
		} catch (IOException e) {
			GPMLogger.e("standalone cc, Exception occured: " + e.getMessage());
			return false;
		} finally {
			try {
				reader.close();
			} catch (IOException e) {
				// A return inside finally overrides the outcome of the try, so a failed close
				// reports false even after a complete parse.
				return false;
			}
		}

		GPMLogger.v("standalone cc parse finished");

		return true;
	}

	/**
	 * When a file exists at this fixed device path, it is used instead of the downloaded
	 * configuration.
	 */
	private File getLocalTestFile() {
		File file = new File("/data/local/tmp/__apm_cc_local");
		try {
			if (file.exists()) {
				GPMLogger.w("CC Test File Get 1");
				return file;
			}
		} catch (Exception e) {
			GPMLogger.e("getLocalTestFile error: " + e.getMessage());
		}
		return null;
	}

	public void initNativeCCStrategyByStandalone(Context context) {
		FileInputStream inputStream = null;

		getCacheUserId(context);
		try {
			File localFile = getLocalTestFile();
			if (localFile != null) {
				inputStream = new FileInputStream(localFile);
				GPMLogger.e("LOCAL TEST CC!!");
			} else {
				inputStream = getCCFile(context);
			}

			if (inputStream == null) {
				GPMLogger.w("standalone cc stream is null");
				return;
			}

			if (!paresCCJson(inputStream)) {
				GPMLogger.e("failed to parse standalone cc json");
				return;
			}
		} catch (Exception e) {
			GPMLogger.e("standalone cc, Exception occured: " + e.getMessage());
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (Exception e) {
				}
			}

		}

		// Each key is posted once with its highest-priority value, and HashMap iteration order is
		// unspecified.
		for (String key : mRemoteCCMap.keySet()) {
			CCInfo info = mRemoteCCMap.get(key);
			if (info != null) {
				GPMNativeHelper.postRemoteValue(key, info.mValue);
				GPMLogger.d("standalone cc " + key + " " + info.mValue);
			}
		}
	}

}
