package com.belmeno.mgpa.report;

import android.util.Log;

import com.minomex.tdm.MinoMex;

import java.util.HashMap;

/**
 * Event reporting shared by the TGPA modules. Events go to the data-report SDK (MinoMex); every
 * event is also written to the log under the tag "Reporter".
 */
public class Reporter {
    private static final String TAG = "Reporter";
    /** Source id the TGPA events are reported under. */
    private static final int SRC_ID = 20014;

    public static void report(String eventName, HashMap<String, String> data) {
        Log.i(TAG, "report " + eventName + " " + data);
        MinoMex.getInstance().reportEvent(SRC_ID, eventName, data);
    }
}
