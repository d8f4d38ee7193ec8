/*
 * Holds an IP-based location result on top of the status fields inherited from MSDKRet: country,
 * province and city names, each paired with a numeric code, plus a timestamp and an isByHeader
 * flag. Each field's @JsonProp value names the JSON key it corresponds to, so the Java name can
 * differ from the key, as with countryCode and "country_no". The two throwing constructors hand
 * their JSON input straight to MSDKRet.
 */
package com.syrotro.gcloud.msdk.api.lbs;

import com.syrotro.gcloud.msdk.api.MSDKRet;
import com.syrotro.gcloud.msdk.tools.json.JsonProp;

import org.json.JSONException;
import org.json.JSONObject;

/**
* IP位置返回信息
 */
public class MSDKLBSIPInfoRet extends MSDKRet{
    @JsonProp("country")
    public String country;

    @JsonProp("country_no")
    public int countryCode;

    @JsonProp("province")
    public String province;

    @JsonProp("province_no")
    public int provinceCode;

    @JsonProp("city")
    public String city;

    @JsonProp("city_no")
    public int cityCode;

    @JsonProp("timestamp")
    public long timestamp;

    /**
     * Mapped to the camel-case key "isByHeader", unlike the snake-case keys above it.
     */
    @JsonProp("isByHeader")
    public boolean isByHeader;

    public MSDKLBSIPInfoRet() {
    }

    public MSDKLBSIPInfoRet(JSONObject jsonObj) throws JSONException {
        super(jsonObj);
    }

    public MSDKLBSIPInfoRet(String jsonStr) throws JSONException {
        super(jsonStr);
    }

    @Override
    public String toString() {
        // Prints the location fields first, then the inherited retCode, retMsg, thirdCode,
        // thirdMsg and extraJson.
        return "MSDKLBSIPInfoRet{" +
                "country='" + country + '\'' +
                "countryCode='" + countryCode + '\'' +
                "province='" + province + '\'' +
                "provinceCode='" + provinceCode + '\'' +
                "city='" + city + '\'' +
                "cityCode='" + cityCode + '\'' +
                "timestamp='" + timestamp + '\'' +
                ", isByHeader=" + isByHeader +
                ", retCode=" + retCode +
                ", retMsg='" + retMsg + '\'' +
                ", thirdCode=" + thirdCode +
                ", thirdMsg='" + thirdMsg + '\'' +
                ", extraJson='" + extraJson + '\'' +
                '}';
    }
}
