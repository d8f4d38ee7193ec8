package com.syrotro.gcloud.msdk.pelronix.core.engine;

/**
 * Hands script VM results to the native adapter; the pointers are the native callbacks given to
 * MSDKVMListener.
 */
public class MSDKAdapterHelper {
    public static native void returnMessageToCpp(long callbackPtr, String message);

    public static native void onVMInitCallback(long callbackPtr, boolean isSuccess, String message);
}
