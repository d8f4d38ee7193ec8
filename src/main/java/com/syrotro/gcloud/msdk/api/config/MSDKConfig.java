package com.syrotro.gcloud.msdk.api.config;

/**
 * 配置相关的Api. Static entry point implemented by the native core.
 */
public class MSDKConfig {
    public static native void init();
}
