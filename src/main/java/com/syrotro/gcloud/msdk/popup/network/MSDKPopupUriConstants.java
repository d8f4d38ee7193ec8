package com.syrotro.gcloud.msdk.popup.network;

/**
 * The popup server, set by MSDKPopup.requestRemoteConfig from the game's MSDK_POP_URL.
 */
public class MSDKPopupUriConstants {
    public static volatile String HOST = "";
}
