package com.pelronix.embedded;

import android.app.Activity;

public class PxUtil {
	/**
	 * The app's internal cache folder, under which PxEmbedMgr keeps its "pelronix" folder.
	 */
	public static String getCachePath(Activity activity) {
		return activity.getCacheDir().getAbsolutePath();
	}
}
