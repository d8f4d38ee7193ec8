// Stand-in for the fusion splash SDK's report event, outside code: the fields its reporters fill.
package com.tencent.ams.fusion.service.event.impl;

public class ReportEvent {
    /** Whether the report service maps the id onto its own event table. */
    public boolean needMapping = true;
    public int eventId;
    public int errorCode;
    public final CustomizedInfo customizedInfo = new CustomizedInfo();
    public final AdInfo adInfo = new AdInfo();

    public static class CustomizedInfo {
        public long costTime;
    }

    public static class AdInfo {
        public String cl;
        public String traceId;
    }
}
