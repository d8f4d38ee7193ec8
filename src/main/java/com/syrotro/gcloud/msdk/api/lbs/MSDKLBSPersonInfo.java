/*
 * Extends MSDKPersonInfo with three location-based extras: distance, an int isFriend and a
 * timestamp. The JSON constructors pass their input to MSDKPersonInfo. toString prints the
 * inherited profile fields ahead of the three extras. MSDKLBSRelationRet's personList holds
 * elements of this type.
 */
package com.syrotro.gcloud.msdk.api.lbs;

import com.syrotro.gcloud.msdk.api.friend.MSDKPersonInfo;
import com.syrotro.gcloud.msdk.tools.json.JsonProp;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人信息
 */
public class MSDKLBSPersonInfo extends MSDKPersonInfo {
    @JsonProp("distance")
    public double distance;

    /**
     * Kept as an int matched to the key "isFriend", not as a boolean.
     */
    @JsonProp("isFriend")
    public int isFriend;

    @JsonProp("timestamp")
    public long timestamp;

    public MSDKLBSPersonInfo() {
    }

    public MSDKLBSPersonInfo(JSONObject jsonObj) throws JSONException {
        super(jsonObj);
    }

    public MSDKLBSPersonInfo(String jsonStr) throws JSONException {
        super(jsonStr);
    }

    @Override
    public String toString() {
        // Inherited fields come first, from openid to language, then distance, isFriend and
        // timestamp.
        return "{" +
                "openid='" + openid + '\'' +
                ", userName='" + userName + '\'' +
                ", gender=" + gender +
                ", pictureUrl='" + pictureUrl + '\'' +
                ", country='" + country + '\'' +
                ", province='" + province + '\'' +
                ", city='" + city + '\'' +
                ", language='" + language + '\'' +
                ", distance='" + distance + '\'' +
                ", isFriend='" + isFriend + '\'' +
                ", timestamp='" + timestamp + '\'' +
                '}';
    }
}
