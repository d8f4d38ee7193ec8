package com.belmeno.mgpa.gradish;

/** A JSON message for the game, with the target it is meant for. */
public class TelemetryEvent {
    public final ReportTarget target;
    public final String data;

    public TelemetryEvent(ReportTarget target, String data) {
        this.target = target;
        this.data = data;
    }
}
