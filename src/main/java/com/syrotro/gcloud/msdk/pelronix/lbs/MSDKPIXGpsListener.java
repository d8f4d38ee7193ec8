package com.syrotro.gcloud.msdk.pelronix.lbs;

/**
 * Result of MSDKPIXGpsHelper.requestLocationUpdates for the request seqID: a fix, or a status from
 * MSDKPIXGpsHelper (STATUS_EXCEPTION, STATUS_TIMEOUT).
 */
public interface MSDKPIXGpsListener {
    void onSuccess(String seqID, int ret, double longitude, double latitude);

    void onError(String seqID, int status);
}
