package com.syrotro.gcloud.msdk.api.pxvm;

/**
 * Receives PxVM results, set through MSDKPxVM.setPxViewObserver.
 */
public interface MSDKPxVMObserver {
    void onPxVMRetNotify(MSDKPxVMRet pxVMRet);
}
