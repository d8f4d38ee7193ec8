package com.belmeno.mgpa.report;

import android.content.Context;
import android.util.Log;

import com.belmeno.mgpa.report.entity.BeaconEvent;
import com.belmeno.mgpa.report.entity.EventReportConfig;
import com.minomex.tdm.MinoMex;

import java.util.HashMap;
import java.util.concurrent.ThreadLocalRandom;

/**
 * Event reporting shared by the TGPA modules. Events go to the data-report SDK (MinoMex); every
 * event is also written to the log under the tag "Reporter". The cloud config may sample events out.
 */
public class Reporter {
    private static final String TAG = "Reporter";
    /** Source id the TGPA events are reported under. */
    private static final int SRC_ID = 20014;
    private static volatile boolean sInit;
    private static volatile EventReportConfig sConfig = EventReportConfig.getDefault();

    /**
     * Marks the reporter ready for a process (the pre-download service runs in its own); channel
     * names the data-report SDK class the events go to.
     */
    public static void init(Context context, boolean debug, String channel) {
        sInit = true;
        Log.i(TAG, "init " + channel + (debug ? " (debug)" : ""));
    }

    public static boolean hadInit() {
        return sInit;
    }

    /** The cloud config's event rules; events it samples out are dropped. */
    public static void setReportEventConfig(EventReportConfig config) {
        if (config != null) {
            sConfig = config;
        }
    }

    public static void report(String eventName, HashMap<String, String> data) {
        if (!sConfig.isSampledIn(ThreadLocalRandom.current().nextInt(100))) {
            return;
        }
        Log.i(TAG, "report " + eventName + " " + data);
        MinoMex.getInstance().reportEvent(SRC_ID, eventName, data);
    }

    /**
     * Reports at once, unsampled: channel 1 through the data-report SDK's queue, channel 2 in real
     * time. False when the reporter was not set up or the SDK threw.
     */
    public static boolean reportSync(BeaconEvent event, HashMap<String, String> data, int channel) {
        if (!sInit) {
            return false;
        }
        try {
            Log.i(TAG, "reportSync " + event + " channel " + channel + " " + data);
            if (channel == 2) {
                MinoMex.getInstance().realTimeReportEvent(SRC_ID, event.name(), data, true);
            } else {
                MinoMex.getInstance().reportEvent(SRC_ID, event.name(), data);
            }
            return true;
        } catch (RuntimeException e) {
            Log.e(TAG, "reportSync " + event + " failed", e);
            return false;
        }
    }
}
