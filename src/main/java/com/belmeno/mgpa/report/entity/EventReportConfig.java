package com.belmeno.mgpa.report.entity;

import org.json.JSONObject;

/**
 * How events are reported, from the cloud config: with sampling on, only samplingRate percent of
 * the events are sent.
 */
public class EventReportConfig {
    private boolean samplingEventReport;
    private int samplingRate = 100;

    /** Every event is sent. */
    public static EventReportConfig getDefault() {
        return new EventReportConfig();
    }

    /** Reads samplingRate (percent, 0 to 100); a missing value keeps the current one. */
    public void parse(JSONObject json) {
        samplingRate = Math.max(0, Math.min(100, json.optInt("samplingRate", samplingRate)));
    }

    public void setSamplingEventReport(boolean samplingEventReport) {
        this.samplingEventReport = samplingEventReport;
    }

    /** Whether an event with this draw (0 to 99) is sent. */
    public boolean isSampledIn(int draw) {
        return !samplingEventReport || draw < samplingRate;
    }
}
