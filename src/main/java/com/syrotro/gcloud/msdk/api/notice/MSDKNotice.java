package com.syrotro.gcloud.msdk.api.notice;

/**
 * 公告相关的Api. Base of MSDKPlatform.Notice, the facade the engine calls; its entry points belong to the
 * native core, and no code here calls one, so none is declared.
 */
public class MSDKNotice {
}
