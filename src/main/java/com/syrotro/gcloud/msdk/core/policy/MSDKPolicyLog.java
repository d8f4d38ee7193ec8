package com.syrotro.gcloud.msdk.core.policy;

import android.util.Log;

/**
 * Log of the policy screens, under MSDKPolicyHelper.LOG_TAG. Debug lines show only once init has
 * been given the activity's MSDK_POLICY_DEBUG meta-data as true; the other levels always show.
 */
public class MSDKPolicyLog {
    private static boolean isDebug = false;

    public static void init(boolean debug) {
        isDebug = debug;
    }

    public static void d(String msg) {
        if (isDebug) {
            Log.d(MSDKPolicyHelper.LOG_TAG, msg);
        }
    }

    public static void i(String msg) {
        Log.i(MSDKPolicyHelper.LOG_TAG, msg);
    }

    public static void w(String msg) {
        Log.w(MSDKPolicyHelper.LOG_TAG, msg);
    }

    public static void e(String msg) {
        Log.e(MSDKPolicyHelper.LOG_TAG, msg);
    }
}
