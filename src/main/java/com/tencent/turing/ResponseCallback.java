package com.tencent.turing;

/**
 * Gets the outcome of building a report: 0 with the report, or an error code (105 to 107).
 */
public interface ResponseCallback {
    void onResult(int code, TrackReport report);
}
