/*
 * Holds one notice: ids, type and group, three time values, sort order, content type, language, a
 * nested text block, a picture list, a web URL and extra JSON. Each field carries a JsonProp key
 * equal to its own name. The JSONObject and String constructors hand their input to
 * JsonSerializable. toString prints every field for logging.
 */
package com.syrotro.gcloud.msdk.api.notice;

import com.syrotro.gcloud.msdk.tools.json.JsonList;
import com.syrotro.gcloud.msdk.tools.json.JsonProp;
import com.syrotro.gcloud.msdk.tools.json.JsonSerializable;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MSDKNoticeInfo extends JsonSerializable {
    // 公告信息唯一标识
    @JsonProp("noticeID")
    public int noticeID;
    // 公告类型
    @JsonProp("noticeType")
    public int noticeType;

    // 公告组
    @JsonProp("noticeGroup")
    public String noticeGroup;

    // 开始时间
    @JsonProp("beginTime")
    public int beginTime;
    // 结束时间
    @JsonProp("endTime")
    public int endTime;
    // 更新时间
    @JsonProp("updateTime")
    public int updateTime;

    // 公告排序值
    @JsonProp("order")
    public int order;
    // 公告内容类型
    @JsonProp("contentType")
    public int contentType;
    // 公告语言
    @JsonProp("language")
    public String language;
    // 文本信息(公告标题，内容，跳转链接)
    @JsonProp("textInfo")
    public MSDKNoticeTextInfo textInfo;
    /**
     * The list's element class is given as a string in JsonList, so keep it in step with the
     * ArrayList type argument if either changes.
     */
    @JsonList("MSDKNoticePictureInfo")
    @JsonProp("picUrlList")
    public ArrayList<MSDKNoticePictureInfo> picUrlList; // 图片url列表

    // 网页公告的url
    @JsonProp("webUrl")
    public String webUrl;
    // 扩展信息
    @JsonProp("extraJson")
    public String extraJson;

    /**
     * Leaves every int at 0 and every reference, including textInfo and picUrlList, null.
     */
    public MSDKNoticeInfo() {
    }

    public MSDKNoticeInfo(JSONObject jsonObject) throws JSONException {
        super(jsonObject);
    }

    /**
     * Takes raw JSON text, passes it to JsonSerializable and propagates any JSONException it
     * throws.
     */
    public MSDKNoticeInfo(String string) throws JSONException {
        super(string);
    }

    /**
     * textInfo and each list element print through their own toString, so the output shows the
     * nested values too, with picUrlList placed last.
     */
    @Override
    public String toString() {
        return "MSDKNoticeInfo{" +
                "noticeID=" + noticeID +
                ", noticeType=" + noticeType +
                ", noticeGroup='" + noticeGroup + '\'' +
                ", beginTime=" + beginTime +
                ", endTime=" + endTime +
                ", updateTime=" + updateTime +
                ", order=" + order +
                ", contentType=" + contentType +
                ", language='" + language + '\'' +
                ", textInfo=" + textInfo +
                ", webUrl='" + webUrl + '\'' +
                ", extraJson='" + extraJson + '\'' +
                ", picUrlList=" + picUrlList +
                '}';
    }
}
