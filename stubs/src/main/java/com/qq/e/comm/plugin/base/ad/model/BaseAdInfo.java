// Stand-in for the ad SDK (outside code): an ad as the server describes it, read from its JSON.
package com.qq.e.comm.plugin.base.ad.model;

import org.json.JSONObject;

public class BaseAdInfo {
    private final JSONObject mJson;

    public BaseAdInfo(JSONObject json) {
        mJson = json == null ? new JSONObject() : json;
    }

    public boolean isC2sFallbackEnabled() {
        return mJson.optBoolean("c2s_fallback");
    }

    public boolean isAppPackageLaunchDisabled() {
        return mJson.optBoolean("disable_package_launch");
    }

    public boolean isDeeplinkFallbackToH5() {
        return mJson.optBoolean("deeplink_fallback_h5");
    }

    public boolean isContractAd() {
        return mJson.optBoolean("contract_ad");
    }

    public String getPackageName() {
        JSONObject appInfo = mJson.optJSONObject("app_info");
        return appInfo == null ? null : appInfo.optString("package_name", null);
    }

    /** The landing page a contract ad carries. */
    public String getRedirectUrl() {
        return mJson.optString("rl", null);
    }
}
