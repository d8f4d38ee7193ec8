/*
 * Loads integer control values from a cached JSON object whose "strategyMap" member maps names to
 * values, and posts each accepted entry to native code. initNativeCCStrategyByStandalone opens the
 * same local test file as CC if it exists, or else the file written by
 * CCFetcher.storeStandaloneCC. paresCCJson then fills mRemoteCCMap before the posting loop runs.
 * Unlike CC, there are no filters or priorities, and a later duplicate key simply overwrites an
 * earlier one.
 */
package com.tencent.gcloud.gpm.standalonecc;

import android.content.Context;
import android.util.JsonReader;

import com.tencent.gcloud.gpm.jni.GPMNativeHelper;
import com.tencent.gcloud.gpm.reporter.RequestImp;
import com.tencent.gcloud.gpm.utils.GPMLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

public class HTTPCC {

	/**
	 * Persists across calls on the same instance, so repeated loads add to earlier entries and
	 * overwrite matching ones.
	 */
	private HashMap<String, Integer> mRemoteCCMap = null;

	public HTTPCC() {
		mRemoteCCMap = new HashMap<String, Integer>();
	}

	private FileInputStream getCCFile(Context context)
			throws FileNotFoundException {
		FileInputStream inputStream = null;
		File dir = context.getFileStreamPath("apm_standalone_cc_http");
		if (dir != null && dir.exists()) {
			inputStream = context.openFileInput("apm_standalone_cc_http");
		}

		return inputStream;
	}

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
			// The top level must be an object, and members other than "strategyMap" are skipped
			// whole.
			reader.beginObject();

			while (reader.hasNext()) {
				String name = reader.nextName();
				if (name.equals("strategyMap")) {
					reader.beginObject();
					while (reader.hasNext()) {
						String key = reader.nextName();
						// nextString also returns JSON numbers as their text, so both "5" and 5
						// arrive as "5".
						String value = reader.nextString();
						// Only keys accepted by RequestImp.IsCloudControlFiled are kept. Other
						// keys are read and dropped.
						if (RequestImp.IsCloudControlFiled(key)) {
							GPMLogger.d("get last http cc: " + key + " " + value);
							int intValue = 0;
							try {
								// A value that is not a valid integer, such as "abc" or "1.5", is
								// logged and stored as 0.
								intValue = Integer.parseInt(value);
							} catch (Exception e) {
								GPMLogger.w("paresCCJson " + e.getMessage());
							}
							mRemoteCCMap.put(key, intValue);
						}
					}
					reader.endObject();
				} else {
					reader.skipValue();
				}
			}
			reader.endObject();
		} catch (IOException e) {
			GPMLogger.e("standalone http cc, Exception occured: " + e.getMessage());
			return false;
		} finally {
			try {
				// Errors on close are ignored here, so a completed parse still reports true.
				reader.close();
			} catch (IOException e) {
			}
		}

		GPMLogger.v("standalone http cc parse finished");

		return true;
	}

	private File getLocalTestFile() {
		File file = new File("/data/local/tmp/__apm_cc_local");
		try {
			if (file.exists()) {
				GPMLogger.w("HTTP CC Test File Get 1");
				return file;
			}
		} catch (Exception e) {
			GPMLogger.e("getLocalTestFile error: " + e.getMessage());
		}
		return null;
	}

	public void initNativeCCStrategyByStandalone(Context context) {
		if (context == null) {
			return;
		}

		FileInputStream inputStream = null;

		try {
			// This parser expects an object in the shared test file, whereas CC expects an array
			// there.
			File localFile = getLocalTestFile();
			if (localFile != null) {
				inputStream = new FileInputStream(localFile);
				GPMLogger.e("LOCAL TEST HTTP CC!!");
			} else {
				inputStream = getCCFile(context);
			}

			if (inputStream == null) {
				GPMLogger.w("standalone http cc stream is null");
				return;
			}

			if (!paresCCJson(inputStream)) {
				GPMLogger.e("failed to parse standalone http cc json");
				return;
			}
		} catch (Exception e) {
			// Exceptions other than the handled parse failure end up here, and the loop below then
			// posts whatever was already stored.
			GPMLogger.e("standalone http cc, Exception occured: " + e.getMessage());
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (Exception e) {
				}
			}
		}

		// Posts every stored key. Nothing is posted when no file was found or parsing failed,
		// because both of those paths return earlier.
		for (String key : mRemoteCCMap.keySet()) {
			int value = mRemoteCCMap.get(key);
			GPMNativeHelper.postRemoteValue(key, value);
			GPMLogger.d("standalone http cc " + key + " " + value);
		}
	}
}
