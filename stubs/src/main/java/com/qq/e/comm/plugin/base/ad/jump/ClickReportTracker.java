// Stand-in for the ad SDK (outside code): the click reports; logged, nothing is sent.
package com.qq.e.comm.plugin.base.ad.jump;

import com.qq.e.comm.plugin.base.ad.model.BaseAdInfo;
import com.qq.e.comm.util.GDTLogger;

import org.json.JSONObject;

public final class ClickReportTracker {
    private ClickReportTracker() {
    }

    private static void track(String what) {
        GDTLogger.d("ClickReportTracker " + what);
    }

    public static void trackLaunchStart(String reportData, BaseAdInfo adModel, JSONObject adInfo) {
        track("launch start");
    }

    public static void trackLaunchSuccess(String reportData, BaseAdInfo adModel, JSONObject adInfo) {
        track("launch success");
    }

    public static void trackLaunchFail(String reportData, BaseAdInfo adModel, JSONObject adInfo) {
        track("launch fail");
    }

    public static void trackOpenSuccess(String reportData, BaseAdInfo adModel, JSONObject adInfo) {
        track("open success");
    }
}
