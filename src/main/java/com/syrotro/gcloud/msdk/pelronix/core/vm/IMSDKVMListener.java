package com.syrotro.gcloud.msdk.pelronix.core.vm;

/**
 * Receives what the script VM started by MSDKScriptVMManager.loadVM reports.
 */
public interface IMSDKVMListener {
    void onReceiveMessage(String message);

    void onVmInitComplete(boolean isSuccess, String message);
}
