/*
 * Bundles the pre-download manager with an event report config so reporting code receives both as
 * one fixed pair.
 */
package com.belmeno.mgpa.bgdownload.core;

import com.belmeno.mgpa.report.entity.EventReportConfig;

/**
 * 上报运行时上下文
 */
public class ReportContext {

    private final PreDownloadManager manager;

    private final EventReportConfig config;

    public ReportContext(PreDownloadManager manager, EventReportConfig config) {
        this.manager = manager;
        this.config = config;
    }

    public static ReportContext createDefault(){
        // Pairs the manager singleton with the default config.
        return new ReportContext(PreDownloadManager.getInstance(), EventReportConfig.getDefault());
    }

    public PreDownloadManager getManager() {
        return manager;
    }

    public EventReportConfig getConfig() {
        return config;
    }
}
