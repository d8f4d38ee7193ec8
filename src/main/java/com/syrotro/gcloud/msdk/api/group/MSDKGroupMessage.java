/*
 * Content of a message sent to a group through MSDKGroup.sendGroupMessage: a type, an
 * action-report value, title, description, link and extra JSON. Construction from JSON is left to
 * JsonSerializable.
 */
package com.syrotro.gcloud.msdk.api.group;

import com.syrotro.gcloud.msdk.tools.json.JsonProp;
import com.syrotro.gcloud.msdk.tools.json.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Here type is a plain int, and this class defines no constants for it.
 */
public class MSDKGroupMessage extends JsonSerializable {

    // 分享类型
    @JsonProp("type")
    public int type;

    // 游戏内用于跟踪用户在游戏内的行为
    @JsonProp("actionReport")
    public int actionReport;

    // 消息简介
    @JsonProp("desc")
    public String desc;

    // 分享链接
    @JsonProp("link")
    public String link;

    // 扩展信息(预留字段)
    @JsonProp("extraJson")
    public String extraJson;

    // 消息标题
    @JsonProp("title")
    public String title;

    /**
     * With the no-arg constructor, type and actionReport start at 0 and the strings at null.
     */
    public MSDKGroupMessage() {
    }

    public MSDKGroupMessage( JSONObject jObj) throws JSONException {
        super(jObj);
    }

    public MSDKGroupMessage( String jsonStr) throws JSONException {
        super(jsonStr);
    }

    @Override
    public String toString() {
        return "MSDKGroupMessage{" +
                "type='" + type + '\'' +
                ", actionReport='" + actionReport + '\'' +
                ", desc='" + desc + '\'' +
                ", link='" + link + '\'' +
                ", extraJson='" + extraJson + '\'' +
                '}';
    }
}
