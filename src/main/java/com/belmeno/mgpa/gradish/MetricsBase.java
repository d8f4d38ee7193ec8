/*
 * Helpers for metric reporters: a mean of float samples, and a uuid check that keeps the last
 * report time in FeatureSwitch in step with uuid changes.
 */
package com.belmeno.mgpa.gradish;

public class MetricsBase {

    private static final String tag = SdkConstants.TAG;

    /**
     * Float division, so an empty array gives 0/0, which is NaN rather than an exception; {1, 2,
     * 4} gives 7/3, about 2.33.
     */
    protected float average(float[] samples) {
        float sum = 0;
        for (int i = 0; i < samples.length; i++) {
            sum += samples[i];
        }
        return sum / samples.length;
    }

    /**
     * If lastUuid is "-1" it only stores the time; if it equals uuid nothing happens; otherwise
     * ReportSink gets the new and old uuid before the time is stored. lastUuid itself is not
     * changed here.
     */
    protected void updateTimestamp(String uuid) {
        long timestamp = System.currentTimeMillis();
        if (FeatureSwitch.lastUuid.compareTo("-1") == 0) {
            FeatureSwitch.setLastReportTime(timestamp);
        } else if (FeatureSwitch.lastUuid.compareTo(uuid) == 0) {
            return;
        } else {
            ReportSink.onUuidChanged(uuid, FeatureSwitch.lastUuid);
            FeatureSwitch.setLastReportTime(timestamp);
        }
    }

    public void report(int key, String value) {
        throw null;
    }

    public void reportSamples(int key, float[] samples) {
        throw null;
    }
}
