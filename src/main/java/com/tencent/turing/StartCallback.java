package com.tencent.turing;

/**
 * Gets each report the capture makes, with its result code.
 */
public interface StartCallback extends MarkerInterface {
    void onMasterDataCallBack(int code, TrackReport report);
}
