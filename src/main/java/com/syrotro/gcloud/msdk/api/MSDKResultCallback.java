package com.syrotro.gcloud.msdk.api;

/**
 * Receives the result of an asynchronous MSDK call.
 */
public interface MSDKResultCallback<T> {
    void onResult(T result);
}
