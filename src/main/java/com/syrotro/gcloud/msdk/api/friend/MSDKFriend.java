package com.syrotro.gcloud.msdk.api.friend;

/**
 * 好友相关的Api. Base of MSDKPlatform.Friend, the facade the engine calls; its entry points belong to the
 * native core, and no code here calls one, so none is declared.
 */
public class MSDKFriend {
}
