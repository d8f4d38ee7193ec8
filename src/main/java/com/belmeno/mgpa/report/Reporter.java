package com.belmeno.mgpa.report;

import android.util.Log;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Event reporting shared by the TGPA modules. Events go to the data-report SDK (MinoMex), found
 * by reflection so that the modules run without it; every event is also written to the log under
 * the tag "Reporter".
 */
public class Reporter {
    private static final String TAG = "Reporter";
    private static final String TDM_CLASS_NAME = "com.minomex.tdm.MinoMex";
    /** Source id the TGPA events are reported under. */
    private static final int SRC_ID = 20014;

    public static void report(String eventName, HashMap<String, String> data) {
        Log.i(TAG, "report " + eventName + " " + data);
        try {
            Class<?> tdmClass = Class.forName(TDM_CLASS_NAME);
            Object tdm = tdmClass.getMethod("getInstance").invoke(null);
            Method reportEvent = tdmClass.getMethod("reportEvent", int.class, String.class, Map.class);
            reportEvent.invoke(tdm, SRC_ID, eventName, data);
        } catch (ClassNotFoundException e) {
            Log.d(TAG, "data report SDK not available, " + eventName + " stays in the log");
        } catch (Exception e) {
            Log.w(TAG, "report " + eventName + " failed: " + e);
        }
    }
}
