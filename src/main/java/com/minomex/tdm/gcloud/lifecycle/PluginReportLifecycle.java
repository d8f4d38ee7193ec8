package com.minomex.tdm.gcloud.lifecycle;

import android.app.Activity;
import android.os.Bundle;

import com.minomex.tdm.MinoMex;

/**
 * The data report's lifecycle observer, created by name by GCloudAppLifecycle: the game's activity
 * start initializes the reporter with the app context.
 */
public class PluginReportLifecycle {

	public void onCreate(Activity activity, Bundle savedInstanceState){
		MinoMex.getInstance().initialize(activity);
	}
}
