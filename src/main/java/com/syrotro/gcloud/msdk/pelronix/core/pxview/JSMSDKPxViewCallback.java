package com.syrotro.gcloud.msdk.pelronix.core.pxview;

/**
 * Results of a JSMSDKPxView, which the scripts drive: as MSDKPxViewCallback, plus the creation
 * result; code -1 when there is no activity.
 */
public interface JSMSDKPxViewCallback extends MSDKPxViewCallback {
    void onViewCreated(String seqId, int viewId, int code, String msg);
}
