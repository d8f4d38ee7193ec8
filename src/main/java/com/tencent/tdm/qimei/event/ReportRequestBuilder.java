package com.tencent.tdm.qimei.event;

import com.tencent.tdm.qimei.report.ReportManager;
import com.tencent.tdm.qimei.report.ReportRequest;

public abstract class ReportRequestBuilder {
    /**
     * A new, empty event for the manager to send.
     */
    public static ReportRequest create(ReportManager manager) {
        return new ReportRequest();
    }
}
