package com.syrotro.gcloud.msdk.pelronix.core.tools;

/**
 * Delivers a message built by MSDKPIXMessageUtils to the script side.
 */
public interface JsMessageHandler {
    void onSendMsg(String msg);
}
