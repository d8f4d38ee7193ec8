package com.tencent.gcloud.gpm.qcc;

/**
 * Thresholds of one GPU series: entry i is the smallest number that reaches level i + 1.
 */
public class SeriesParam {
    private final int[] mParamValue;

    public SeriesParam(int[] paramValue) {
        mParamValue = paramValue;
    }

    public int[] getParamValue() {
        return mParamValue;
    }
}
