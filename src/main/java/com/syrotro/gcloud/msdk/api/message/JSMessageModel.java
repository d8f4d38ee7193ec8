package com.syrotro.gcloud.msdk.api.message;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Envelope of a message to the script side, in the form MSDKPIXMessageUtils.sendMsgToJs builds:
 * {"seqID", "module" (the target), "data" (the message text)}.
 */
public class JSMessageModel {
    public String seqId;
    public String target;
    public String msg;

    public JSMessageModel(String seqId, String target, String msg) {
        this.seqId = seqId;
        this.target = target;
        this.msg = msg;
    }

    public String toJsonString() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("seqID", seqId);
            jsonObject.put("module", target);
            jsonObject.put("data", msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}
