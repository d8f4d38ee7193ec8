/*
 * Holds the text part of a notice: its title, body and redirect URL, each mapped by a JsonProp key
 * equal to the field name and filled through the JsonSerializable constructors.
 */
package com.syrotro.gcloud.msdk.api.notice;

import com.syrotro.gcloud.msdk.tools.json.JsonProp;
import com.syrotro.gcloud.msdk.tools.json.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

public class MSDKNoticeTextInfo extends JsonSerializable {
    @JsonProp("noticeTitle")
    // 公告标题
    public String noticeTitle;
    @JsonProp("noticeContent")
    // 公告文本内容;
    public String noticeContent;
    @JsonProp("noticeRedirectUrl")
    // 公告文本中对应跳转的url
    public String noticeRedirectUrl;

    /**
     * Leaves all three strings null.
     */
    public MSDKNoticeTextInfo() {

    }

    public MSDKNoticeTextInfo(JSONObject jsonObject) throws JSONException {
        super(jsonObject);
    }

    public MSDKNoticeTextInfo(String json) throws JSONException {
        super(json);
    }

    /**
     * Each value is wrapped in single quotes, and null prints as 'null'.
     */
    @Override
    public String toString() {
        return "MSDKNoticeTextInfo{" +
                "noticeTitle='" + noticeTitle + '\'' +
                ", noticeContent='" + noticeContent + '\'' +
                ", noticeRedirectUrl='" + noticeRedirectUrl + '\'' +
                '}';
    }
}
