package com.syrotro.gcloud.msdk.api.account;

/**
 * 游戏账号体系相关的Api. Base of MSDKPlatform.Account, the facade the engine calls; its entry points belong to the
 * native core, and no code here calls one, so none is declared.
 */
public class MSDKAccount {
}
