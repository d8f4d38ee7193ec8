package com.syrotro.gcloud.msdk.popup.network.bean;

import com.syrotro.gcloud.msdk.popup.utils.MSDKPopupLog;

import org.json.JSONObject;

/**
 * Reply of a config's check_url: {"code":0,"need_popup":1,"extra":{params for the page}}. A body
 * that is not JSON leaves code -1.
 */
public class QueryConditionRet implements IJsonHandler {
    public int code = -1;
    public int needPopup = 0;
    public String extra = "";

    @Override
    public void parse(String content) {
        try {
            JSONObject json = new JSONObject(content);
            code = json.optInt("code", -1);
            needPopup = json.optInt("need_popup", 0);
            Object extraValue = json.opt("extra");
            extra = extraValue == null || extraValue == JSONObject.NULL ? "" : extraValue.toString();
        } catch (Exception e) {
            MSDKPopupLog.e("QueryConditionRet.parse error: " + e);
        }
    }

    @Override
    public String toString() {
        return "QueryConditionRet{code=" + code + ", needPopup=" + needPopup + ", extra=" + extra + "}";
    }
}
