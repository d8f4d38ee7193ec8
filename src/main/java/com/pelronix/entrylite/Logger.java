package com.pelronix.entrylite;

import android.util.Log;

class Logger {
	private static final String TAG = "PxEntryLite";

	public static void Debug(String msg) {
		Log.d(TAG, msg);
	}

	public static void Warn(String msg) {
		Log.w(TAG, msg);
	}

	public static void Error(String msg) {
		Log.e(TAG, msg);
	}
}
