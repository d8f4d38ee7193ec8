/*
 * Profile of one user (openid, nickname, gender, avatar URL, location and language), built either
 * empty or from JSON through JsonSerializable. toString prints every field.
 */
package com.syrotro.gcloud.msdk.api.friend;

import com.syrotro.gcloud.msdk.tools.json.JsonProp;
import com.syrotro.gcloud.msdk.tools.json.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

public class MSDKPersonInfo extends JsonSerializable {

    /**
     * The key "openid" is all lowercase, while "userName" and "pictureUrl" use camelCase; match
     * each key exactly when building JSON by hand.
     */
    @JsonProp("openid")
    public String openid;

    // 昵称
    @JsonProp("userName")
    public String userName;

    // 0 - unknown, 1 - 男性， 2 - 女性
    @JsonProp("gender")
    public int gender;

    // 头像 URL
    @JsonProp("pictureUrl")
    public String pictureUrl;

    @JsonProp("country")
    public String country;

    @JsonProp("province")
    public String province;

    @JsonProp("city")
    public String city;

    @JsonProp("language")
    public String language;

    /**
     * An empty instance has gender 0, which the code list above reads as unknown, and null
     * strings.
     */
    public MSDKPersonInfo() {
    }
    public MSDKPersonInfo(JSONObject jsonObj) throws JSONException {
        super(jsonObj);
    }
    public MSDKPersonInfo(String jsonStr) throws JSONException {
        super(jsonStr);
    }

    @Override
    public String toString() {
        return "MSDKPersonInfo{" +
                "openid='" + openid + '\'' +
                ", userName='" + userName + '\'' +
                ", gender=" + gender +
                ", pictureUrl='" + pictureUrl + '\'' +
                ", country='" + country + '\'' +
                ", province='" + province + '\'' +
                ", city='" + city + '\'' +
                ", language='" + language + '\'' +
                '}';
    }
}
