/*
 * Loads activity lifecycle observers named in configuration once, then relays each activity event
 * to all of them. registerChannel reads a comma-separated channel list from MSDKPIXINI, turns each
 * name into an observer class name, fetches an ILifeCycle for it through MSDKModules and appends
 * it to a static list. executeLifecycle walks that list and calls the ILifeCycle method that
 * matches the given event, pulling that method's arguments out of the args map by key. Events
 * dispatched before registerChannel has run reach no observer, because the list starts empty.
 */
package com.syrotro.gcloud.msdk.api.lifecycle;

import android.content.Intent;
import android.os.Bundle;

import com.syrotro.gcloud.msdk.core.interfaces.ILifeCycle;
import com.syrotro.gcloud.msdk.pelronix.core.tools.JSMessageDefine;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKLog;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKPIXINI;
import com.syrotro.gcloud.msdk.tools.MSDKModules;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * pix及其插件生命周期管理
 */
public class MSDKPIXPluginLifeCycleManager {
	private static final String MSDK_LIFECYCLE_OBSERVERS = "MSDK_LIFECYCLE_OBSERVERS";
	/**
	 * Set once the channel list has been processed, even when every channel failed; later
	 * registerChannel calls then do nothing, and failed channels are not retried.
	 */
	private static boolean mIsPreRegisterLoaded = false;

	/**
	 * Static list shared by both methods, filled in configuration order; executeLifecycle notifies
	 * observers in that order.
	 */
	private static ArrayList<ILifeCycle> lifeCycles = new ArrayList<>();

	public static void registerChannel() {
		if (!mIsPreRegisterLoaded) {
			String config = MSDKPIXINI.getValue(MSDK_LIFECYCLE_OBSERVERS, "");

			String[] subStrings = config.split(",");

			if (subStrings == null || subStrings.length <= 0) {
				MSDKLog.d("", "addActivityLifeMonitor with empty channels");
			} else {
				for (String channel : subStrings) {
					try {
						// A channel named "X" maps to the class
						// com.syrotro.gcloud.msdk.XLifeCycleObserver; names are not trimmed, so
						// spaces after commas become part of the class name.
						String channelObserver = String.format("com.syrotro.gcloud.msdk.%sLifeCycleObserver", channel);

						// The lookup is keyed by ILifeCycle.class and the built class name; a null
						// result means no instance was produced for that name.
						ILifeCycle iLifeCycle = (ILifeCycle) MSDKModules.getInstance().getChannelInstance(ILifeCycle.class, channelObserver);

						if (iLifeCycle != null) {
							lifeCycles.add(iLifeCycle);
						} else {
							MSDKLog.e("", "'" + channelObserver + "' hook lifecycle error, make sure there is such class !!!");
						}
					} catch (Exception e) {
						MSDKLog.d("", "addActivityLifeMonitor for channel : " + channel + " failed : " + e.getMessage());
					}
				}
			}

			mIsPreRegisterLoaded = true;
		}
	}

	/**
	 * Dispatches one event. args must hold the keys that case reads: onActivityResult, for
	 * example, takes "requestCode", "resultCode" and "intent", while onActivityResumed and the
	 * other no-argument events never read args.
	 */
	public static void executeLifecycle(JSMessageDefine.LifeCycleMethod method, HashMap<String, Object> args) {
		for (ILifeCycle lifecycle : lifeCycles) {
			if (lifecycle == null) {
				continue;
			}

			Intent intent;
			Bundle bundle;
			switch (method) {
				case onNewIntent:
					lifecycle.onNewIntent((Intent) args.get("intent"));
					break;
				case onActivityResult:
					Integer requestCode = (Integer) args.get("requestCode");
					Integer resultCode = (Integer) args.get("resultCode");
					intent = (Intent) args.get("intent");
					lifecycle.onActivityResult(requestCode, resultCode, intent);
					break;
				// onActivityCreated and onCreate both end in ILifeCycle.onCreate; this case passes
				// the "bundle" entry, while the onCreate case passes the extras of the "intent"
				// entry.
				case onActivityCreated:
					bundle = (Bundle) args.get("bundle");
					lifecycle.onCreate(bundle);
					break;
				case onActivityResumed:
					lifecycle.onResume();
					break;
				case onActivityPaused:
					lifecycle.onPause();
					break;
				case onActivityStarted:
					lifecycle.onStart();
					break;
				case onActivityStopped:
					lifecycle.onStop();
					break;
				case onActivitySaveInstanceState:
					bundle = (Bundle) args.get("bundle");
					lifecycle.onSaveInstanceState(bundle);
					break;
				case onActivityDestroyed:
					lifecycle.onDestroy();
					break;
				case onCreate:
					intent = (Intent) args.get("intent");
					bundle = null;
					// With no intent, observers receive onCreate(null).
					if (intent != null) {
						bundle = intent.getExtras();
					}
					lifecycle.onCreate(bundle);
					break;
				case onRequestPermissionsResult:
					requestCode = (Integer) args.get("requestCode");
					@SuppressWarnings("unchecked")
					ArrayList<String> _permissions = (ArrayList<String>) args.get("permissions");
					@SuppressWarnings("unchecked")
					ArrayList<Integer> _grantResults = (ArrayList<Integer>) args.get("grantResults");
					// An absent or empty permissions list yields a null array, not an empty one;
					// the grant results below follow the same rule.
					String[] permissions = null;
					if ((_permissions != null) && (_permissions.size() > 0)) {
						permissions = new String[_permissions.size()];
						_permissions.toArray(permissions);
					}
					int[] grantResults = null;
					if ((_grantResults != null) && (_grantResults.size() > 0)) {
						grantResults = new int[_grantResults.size()];
						for (int i = 0; i < _grantResults.size(); i++) {
							// Unboxes each Integer in order, so a list of [0, -1] becomes int[]{0,
							// -1}.
							grantResults[i] = _grantResults.get(i);
						}
					}
					lifecycle.onRequestPermissionsResult(requestCode, permissions, grantResults);
					break;
			}
		}
	}
}
