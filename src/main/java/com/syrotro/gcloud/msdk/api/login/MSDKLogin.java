package com.syrotro.gcloud.msdk.api.login;

/**
 * 登录相关的Api. Base of MSDKPlatform.Login, the facade the engine calls; its entry points belong to the
 * native core, and no code here calls one, so none is declared.
 */
public class MSDKLogin {
}
