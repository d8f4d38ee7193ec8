package com.syrotro.gcloud.msdk.popup.network.bean;

import com.syrotro.gcloud.msdk.popup.utils.MSDKPopupLog;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reply of /popup/get_info: {"code":0,"server_time":seconds,"popups":[config, ...]}. A body that is
 * not JSON leaves code -1.
 */
public class PopupsInfoRet implements IJsonHandler {
    public int code = -1;
    public String popupsStr = "";
    public long serverTime = 0;

    @Override
    public void parse(String content) {
        try {
            JSONObject json = new JSONObject(content);
            code = json.optInt("code", -1);
            serverTime = json.optLong("server_time", 0);
            JSONArray popups = json.optJSONArray("popups");
            popupsStr = popups == null ? "" : popups.toString();
        } catch (Exception e) {
            MSDKPopupLog.e("PopupsInfoRet.parse error: " + e);
        }
    }
}
