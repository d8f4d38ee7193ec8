/*
 * One group entry: ID, name, description, the caller's nickname in the group and extra JSON.
 * MSDKGroupRet keeps a list of these under its "groupInfo" key, and the JSON constructors leave
 * parsing to JsonSerializable.
 */
package com.syrotro.gcloud.msdk.api.group;

import com.syrotro.gcloud.msdk.tools.json.JsonProp;
import com.syrotro.gcloud.msdk.tools.json.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

public class MSDKGroupInfo extends JsonSerializable {

    // 群组 ID
    @JsonProp("groupID")
    public String groupID;

    // 群组名称
    @JsonProp("groupName")
    public String groupName;

    // 群组描述
    @JsonProp("groupDesc")
    public String groupDesc;

    // 自己在该群组的昵称
    @JsonProp("nickNameInGroup")
    public String nickNameInGroup;

    // 扩展信息
    @JsonProp("extraJson")
    public String extraJson;

    /**
     * An empty instance has every field null until assigned.
     */
    public MSDKGroupInfo() {
    }

    public MSDKGroupInfo(JSONObject jsonObj) throws JSONException {
        super(jsonObj);
    }

    public MSDKGroupInfo(String jsonStr) throws JSONException {
        super(jsonStr);
    }

    /**
     * Fields print in declaration order, each in quotes, so an unset one shows as 'null'.
     */
    @Override
    public String toString() {
        return "MSDKGroupInfo{" +
                "groupID='" + groupID + '\'' +
                ", groupName='" + groupName + '\'' +
                ", groupDesc='" + groupDesc + '\'' +
                ", nickNameInGroup='" + nickNameInGroup + '\'' +
                ", extraJson='" + extraJson + '\'' +
                '}';
    }
}
