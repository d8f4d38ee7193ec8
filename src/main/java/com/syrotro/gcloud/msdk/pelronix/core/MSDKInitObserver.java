package com.syrotro.gcloud.msdk.pelronix.core;

import com.syrotro.gcloud.msdk.api.MSDKRet;

/**
 * Told once MSDK's initialisation is complete, set through MSDKPlatform.setMSDKInitObserver.
 */
public interface MSDKInitObserver {
    void onInitCompleteNotify(MSDKRet ret);
}
