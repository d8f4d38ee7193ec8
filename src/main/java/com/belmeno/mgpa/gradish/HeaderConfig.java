package com.belmeno.mgpa.gradish;

import org.json.JSONObject;

/** The header values the cloud config gives the vendor service (config "headerConfig"). */
public class HeaderConfig {
    private final String userInfo;
    private final String universalHeader;

    HeaderConfig(JSONObject json) {
        userInfo = json.optString("userInfo", "");
        universalHeader = json.optString("universalHeader", "");
    }

    public String getUserInfo() {
        return userInfo;
    }

    public String getUniversalHeader() {
        return universalHeader;
    }
}
