/*
 * The three usage kinds a start or upload carries; StartConfig defaults to the train kind.
 */
package com.tencent.turingsmi.sdk;

public enum DataUsageType {
    DATA_USAGE_TYPE_IDENTIFY,
    DATA_USAGE_TYPE_TRAIN,
    DATA_USAGE_TYPE_IDENTIFY_TRAIN;

    private DataUsageType() {
    }
}
