package com.syrotro.gcloud.msdk.api.push;

/**
 * 推送相关的Api. Base of MSDKPlatform.Push, the facade the engine calls; its entry points belong to the
 * native core, and no code here calls one, so none is declared.
 */
public class MSDKPush {
}
