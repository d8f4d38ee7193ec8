package com.syrotro.gcloud.msdk.api.report;

/**
 * 上报相关的Api, implemented by the native core.
 */
public class MSDKReport {
    public static native void reportNative(String invokerName, String version, String markerName, String markerVersion, String clazzName, String methodName, int lineNum, String invokeSeqId, String errorMsg);
}
