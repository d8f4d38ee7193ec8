/*
 * Finds the resource id of the string named app_name in the package of MSDKPlatform's current
 * activity.
 */
package com.syrotro.gcloud.msdk.oppo.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import com.syrotro.gcloud.msdk.pelronix.core.MSDKPlatform;

public class MSDKRUtils {

    private static final String TAG = "MSDKRUtils";

    /**
     * Returns -1 when there is no current activity or any exception occurs; getIdentifier itself
     * returns 0 when the name is not found.
     */
    public static int getAppNameID() {
        try{
        Context context = MSDKPlatform.getActivityCur();
            if (context == null) {
                Log.e(TAG, "context is null");
                return -1;
            }
            @SuppressLint("DiscouragedApi")
            int appNameID = context.getResources().getIdentifier("app_name", "string", context.getPackageName());
            return appNameID;
        }catch (Exception e) {
            Log.e(TAG, "getAppNameID failed, e: "+e.toString());
        }
        return -1;
    }
}
