package com.syrotro.gcloud.msdk.api.crash;

/**
 * Crash report attachments, supplied by the native core.
 */
public class MSDKCrash {
    public static native String attachmentMessageForException();
    public static native byte[] attachmentForException();
}
