package com.syrotro.gcloud.msdk.popup.network;

import org.json.JSONObject;

/**
 * The parts of a signed popup request: the common query parameters, the game's key that signs
 * it, the address and the JSON body.
 */
public class MSDKPopupUrlParams {
    public String gameID = "";
    public String gameKey = "";
    public String installID = "";
    /** 1 is Android. */
    public int os = 1;
    public String version = "";
    public String urlStr = "";
    public String actionPath = "";
    public JSONObject postInfo = new JSONObject();
}
