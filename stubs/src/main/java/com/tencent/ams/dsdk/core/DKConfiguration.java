// Stand-in for the ad SDK's dynamic (dsdk) engine, outside code: the host's settings for the engine.
package com.tencent.ams.dsdk.core;

public final class DKConfiguration {
    private static volatile Class sReportServiceProvider;

    private DKConfiguration() {
    }

    /** The host's metric service class (an IMetricService with a no-argument constructor), or null. */
    public static Class getReportServiceProvider() {
        return sReportServiceProvider;
    }

    public static void setReportServiceProvider(Class provider) {
        sReportServiceProvider = provider;
    }
}
