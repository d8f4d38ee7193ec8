// Stand-in for the ad SDK (outside code): monitor reports; logged, nothing is sent.
package com.qq.e.comm.plugin.monitor.report;

import com.qq.e.comm.util.GDTLogger;

import java.util.Arrays;

public final class ReportService {
    private ReportService() {
    }

    public static void report(long id, ReportParam[] params) {
        GDTLogger.d("ReportService " + id + " " + Arrays.toString(params));
    }
}
