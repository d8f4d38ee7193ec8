/*
 * Each public method looks up the reporter singleton afresh through getTDMInstance and then calls
 * one method on it by name. The shared tdmReportDisabled flag can be set by the native library
 * load in the static block, by a failed singleton lookup, or by the metadata read in init, which
 * replaces whatever value it held. Call init first, then send reportEvent calls built from
 * getEventMap. enableDeviceInfo also reaches a second optional class, whatever the flag says.
 */
package com.syrotro.gcloud.msdk.core.policy;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Reaches the MinoMex reporter only by reflection, so the app runs without it. Once disabled,
 * all report calls return early.
 */
public class MSDKPolicyTDMHelper {
    /**
     * Only init can clear it, by rereading the metadata flag.
     */
    private static boolean tdmReportDisabled = false;

    private static Object getTDMInstance() {
        Object tdm = null;
        try {
            // Any failure here, whether the class is missing or getInstance fails, disables
            // reporting so later calls skip the lookup.
            Class<?> dataMasterClass = Class.forName(TDM_CLASS_NAME);
            Method getInstanceMethod = dataMasterClass.getMethod("getInstance");

            tdm = getInstanceMethod.invoke(null);
        } catch (Exception e) {
            MSDKPolicyLog.w("get TDM failed : " + e.getMessage());
            tdmReportDisabled = true;
        }
        return tdm;
    }


    private static final String MSDK_POLICY_TDM_REPORT_DISABLE = "MSDK_POLICY_TDM_REPORT_DISABLE";
    private static final String TDM_CLASS_NAME = "com.minomex.tdm.MinoMex";
    private static final String MSDK_SENSITIVE_CLASS_PIX = "com.syrotro.gcloud.msdk.pelronix.core.sensitive.MSDKSensitive";
    private static final String MSDK_POLICY_ACTIVITY_EVENT = "MSDK_POLICY_ACTIVITY_EVENT";
    /**
     * Passed as the source id argument of every reportEvent call.
     */
    private static final int TDM_SRC_ID = 2003;
    private static final String MSDK_POLICY_ACTIVITY_EVENT_KEY = "action";

    static {
        try {
            // Runs once, when the class is first used. Throwable is caught because a failed load
            // raises UnsatisfiedLinkError, which is an Error and not an Exception.
            System.loadLibrary("MinoMex");
        } catch (Throwable e) {
            Log.w("MSDKPolicy", "load TDM failed : " + e.getMessage());
            tdmReportDisabled = true;
        }
    }


    public static void init(Context context) {
        // Reporting is switched on only when initialize succeeded.
        if (initTDM(context)) {
            enableReport(true);
        }
    }

    private static boolean initTDM(Context context) {
        Bundle metaData = MSDKPolicyHelper.getMetaDataInActivity(context);
        // Replaces the flag with the metadata value, false when absent, so a failed library load
        // in the static block stops disabling reporting after this call; a failed lookup below
        // sets it again.
        tdmReportDisabled = metaData.getBoolean(MSDK_POLICY_TDM_REPORT_DISABLE);
        MSDKPolicyLog.d(MSDK_POLICY_TDM_REPORT_DISABLE + " : " + tdmReportDisabled);
        if (tdmReportDisabled) {
            return false;
        }

        MSDKPolicyLog.i("initTDM start");
        boolean success = false;
        try {
            Object tdm = getTDMInstance();
            if (tdm != null) {

                Class<?> clazz = tdm.getClass();
                clazz.getMethod("initialize").invoke(tdm);
                success = true;
            } else {
                MSDKPolicyLog.d(" tdm is null");
            }
        } catch (Exception e) {
            // Reflection exceptions may carry no message, so a fixed text is logged instead.
            MSDKPolicyLog.w(e.getMessage() == null ? "failed with invocation of initialize" : e.getMessage());
        }
        return success;
    }

    public static void enableDeviceInfo(boolean enable) {

        // Try to enable device info for v3
        try {
            // The optional class's static setter is tried before the flag check, so it runs even
            // with reporting disabled.
            MSDKPolicyLog.i("enable device info : " + enable);
            Class<?> msdkSensitiveClass = Class.forName(MSDK_SENSITIVE_CLASS_PIX);
            Method enableMethod = msdkSensitiveClass.getMethod("setCouldCollectSensitiveInfo", boolean.class);
            enableMethod.invoke(null, enable);
        } catch (Exception e) {
            MSDKPolicyLog.i("enable v3 device info failed : " + e.getMessage());
        }

        if (tdmReportDisabled) {
            return;
        }
        MSDKPolicyLog.i("enableDeviceInfo start with " + enable);
        try {
            Object tdm = getTDMInstance();
            if (tdm != null) {
                Class<?> clazz = tdm.getClass();
                clazz.getMethod("enableDeviceInfo", boolean.class).invoke(tdm, enable);
            } else {
                MSDKPolicyLog.d(" tdm is null");
            }
        } catch (Exception e) {
            MSDKPolicyLog.w(e.getMessage() == null ? "failed with invocation of enableDeviceInfo" : e.getMessage());
        }
    }

    public static void reportEvent(Map<String, String> evenInfo) {
        if (tdmReportDisabled) {
            return;
        }
        // evenInfo must be non-null when reporting is on, because toString runs outside the try.
        MSDKPolicyLog.i("reportEvent start with srcID: " + TDM_SRC_ID + " evenInfo: " +evenInfo.toString());
        try {
            Object tdm = getTDMInstance();
            if (tdm != null) {
                Class<?> clazz = tdm.getClass();
                // Looked up by the exact signature (int, String, Map); a mismatch is caught and
                // logged.
                clazz.getMethod("reportEvent", int.class, String.class, Map.class).invoke(tdm, TDM_SRC_ID, MSDK_POLICY_ACTIVITY_EVENT, evenInfo);
            } else {
                MSDKPolicyLog.d("tdm is null");
            }
        } catch (Exception e) {
            MSDKPolicyLog.w(e.getMessage() == null ? "failed with invocation of reportEvent" : e.getMessage());
        }
    }

    public static void enableReport(boolean enable) {
        if (tdmReportDisabled) {
            return;
        }
        MSDKPolicyLog.i("enableReport start with " + enable);
        try {
            Object tdm = getTDMInstance();
            if (tdm != null) {
                Class<?> clazz = tdm.getClass();
                clazz.getMethod("enableReport", boolean.class).invoke(tdm, enable);
            } else {
                MSDKPolicyLog.d("tdm is null");
            }
        } catch (Exception e) {
            MSDKPolicyLog.w(e.getMessage() == null ? "failed with invocation of enableReport" : e.getMessage());
        }
    }

    public static Map<String, String> getEventMap(String action) {
        // Returns a new mutable map on each call, so callers can add keys such as
        // permissionsPending.
        Map<String, String> eventMap = new HashMap<>();
        eventMap.put(MSDK_POLICY_ACTIVITY_EVENT_KEY, action);
        return eventMap;
    }

}
