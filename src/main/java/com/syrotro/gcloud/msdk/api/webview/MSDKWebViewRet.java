package com.syrotro.gcloud.msdk.api.webview;

import com.syrotro.gcloud.msdk.api.MSDKRet;
import com.syrotro.gcloud.msdk.tools.json.JsonProp;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Result of a web view event: the message type and its JSON, or the embedded view's progress.
 */
public class MSDKWebViewRet extends MSDKRet {
    @JsonProp("msgType")
    public int msgType;

    @JsonProp("msgJsonData")
    public String msgJsonData;

    @JsonProp("embedProgress")
    public double embedProgress;

    @JsonProp("embedUrl")
    public String embedUrl;

    public MSDKWebViewRet() {
    }

    public MSDKWebViewRet(int methodNameID, int retCode) {
        super(methodNameID, retCode);
    }

    public MSDKWebViewRet(JSONObject jsonObject) throws JSONException {
        super(jsonObject);
    }

    public MSDKWebViewRet(String jsonStr) throws JSONException {
        super(jsonStr);
    }
}
