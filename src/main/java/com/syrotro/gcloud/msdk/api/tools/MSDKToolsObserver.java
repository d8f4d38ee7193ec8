package com.syrotro.gcloud.msdk.api.tools;

/**
 * Receives the tools results (such as a deep link) that the native core builds, once set through
 * MSDKTools.setToolsObserver.
 */
public interface MSDKToolsObserver {
    void onToolsRetNotify(MSDKToolsRet toolsRet);
}
