package com.syrotro.gcloud.msdk.api.game;

/**
 * 游戏对象相关的Api. Base of MSDKPlatform.Game, the facade the engine calls; its entry points belong to the
 * native core, and no code here calls one, so none is declared.
 */
public class MSDKGame {
}
