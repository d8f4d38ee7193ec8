package com.syrotro.gcloud.msdk.popup.network.bean;

import com.syrotro.gcloud.msdk.popup.utils.MSDKPopupLog;

import org.json.JSONObject;

/**
 * Reply of a config's report_url: {"code":0,"msg":"..."}. A body that is not JSON leaves code -1.
 */
public class ReportDataRet implements IJsonHandler {
    public int code = -1;
    public String msg = "";

    @Override
    public void parse(String content) {
        try {
            JSONObject json = new JSONObject(content);
            code = json.optInt("code", -1);
            msg = json.optString("msg", "");
        } catch (Exception e) {
            MSDKPopupLog.e("ReportDataRet.parse error: " + e);
        }
    }

    public String stringify() {
        return "ReportDataRet{code=" + code + ", msg=" + msg + "}";
    }
}
