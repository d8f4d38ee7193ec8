package com.syrotro.gcloud.msdk.pelronix.core.pxview;

/**
 * Results of an MSDKPxView's operations: code 0 for success, 11 when there is no view or
 * container; the engine's own codes come through onViewAdded and onLoadUrl.
 */
public interface MSDKPxViewCallback {
    void onViewAdded(String seqId, int viewId, int code, String msg);

    void onViewRemoved(String seqId, int viewId, int code, String msg);

    void onSetPosition(String seqId, int viewId, int code, String msg);

    void onSetSize(String seqId, int viewId, int code, String msg);

    void onLoadUrl(String seqId, int viewId, int code, String msg);

    void onSetVisibility(String seqId, int viewId, int code, String msg);

    void onViewMessage(String seqId, int viewId, int code, String msg);
}
