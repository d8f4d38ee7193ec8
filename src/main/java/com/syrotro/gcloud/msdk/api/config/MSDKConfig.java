package com.syrotro.gcloud.msdk.api.config;

/**
 * 配置相关的Api. Base of MSDKPlatform.Config, the facade the engine calls; its entry points belong to the
 * native core, and no code here calls one, so none is declared.
 */
public class MSDKConfig {
}
