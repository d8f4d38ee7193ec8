package com.tencent.tdm.qimei.report;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One event report: its numbered parameters.
 */
public final class ReportRequest {
    public final Map<String, String> params = new LinkedHashMap<>();
}
