// Stand-in for the ad SDK (outside code): reads a click's schema from the ad.
package com.qq.e.comm.plugin.util;

import com.qq.e.comm.plugin.base.ad.clickcomponent.ClickInfo;

import org.json.JSONObject;

public final class ClickUtil {
    /** The click source of a bidding ad's click. */
    private static final int CLICK_SOURCE_BIDDING = 2;

    private ClickUtil() {
    }

    /** The ad's "schema_url"; no click-area specific schema is served here. */
    public static String getSchemaUrl(JSONObject adInfo, int clickArea, ClickInfo clickInfo) {
        return JsonUtil.getString(adInfo, "schema_url");
    }

    public static boolean isBiddingClick(int clickSource, int clickArea) {
        return clickSource == CLICK_SOURCE_BIDDING;
    }
}
