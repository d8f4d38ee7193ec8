// Stand-in for the ad SDK (outside code): one parameter of a monitor report.
package com.qq.e.comm.plugin.monitor.report;

public final class ReportParam {
    private final String mKey;
    private final String mValue;

    private ReportParam(String key, String value) {
        mKey = key;
        mValue = value;
    }

    public static ReportParam create(String key, String value) {
        return new ReportParam(key, value);
    }

    @Override
    public String toString() {
        return mKey + "=" + mValue;
    }
}
