/*
 * Group operation result: group ID, name, openID, status, member openIDs, extra text and a list of
 * MSDKGroupInfo entries, added to MSDKRet's code and message fields. Most constructors forward to
 * MSDKRet, but the two int-only ones set retCode, retMsg and methodNameID directly.
 */
package com.syrotro.gcloud.msdk.api.group;

import com.syrotro.gcloud.msdk.api.MSDKRet;
import com.syrotro.gcloud.msdk.pelronix.core.tools.IT;
import com.syrotro.gcloud.msdk.tools.json.JsonList;
import com.syrotro.gcloud.msdk.tools.json.JsonProp;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MSDKGroupRet extends MSDKRet {

    // 群组 ID
    @JsonProp("groupID")
    public String groupID;

    /**
     * Keyed "extra"; toString also prints extraJson, which is a different field from this one.
     */
    @JsonProp("extra")
    public String extra;

    // 群组互相绑定信息
    @JsonList("MSDKGroupInfo")
    @JsonProp("groupInfo")
    public ArrayList<MSDKGroupInfo> groupInfo;

    // 群组名称
    @JsonProp("groupName")
    public String groupName;

    // 第三方拉人加群过程中使用
    @JsonProp("status")
    public int status;

    // 本对局绑定好友地址
    @JsonProp("memberOpenIds")
    public String memberOpenIds;


    // 群提醒组的 openIDs
    @JsonProp("groupOpenID")
    public String groupOpenID;


    public MSDKGroupRet() {
    }

    /**
     * Stores the single code in retCode, then computes retMsg from that stored value, so the
     * message must be set after the assignment.
     */
    public MSDKGroupRet(int thirdRet) {
        this.retCode = thirdRet;
        retMsg = IT.getRetMsg(retCode);
    }

    /**
     * Same as above, and it also records which method produced the result.
     */
    public MSDKGroupRet(int methodID, int thirdRet) {
        this.retCode = thirdRet;
        retMsg = IT.getRetMsg(retCode);
        methodNameID = methodID;
    }

    public MSDKGroupRet(int methodNameID, int code, int thirdCode, String thirdMsg) {
        super(methodNameID, code, thirdCode, thirdMsg);
    }

    public MSDKGroupRet(JSONObject jsonObj) throws JSONException {
        super(jsonObj);
    }

    public MSDKGroupRet(String jsonStr) throws JSONException {
        super(jsonStr);
    }

    @Override
    public String toString() {
        return "MSDKGroupRet{" +
                "retCode=" + retCode +
                ", retMsg='" + retMsg + '\'' +
                ", status=" + status +
                ", thirdCode=" + thirdCode +
                ", memberOpenIds='" + memberOpenIds + '\'' +
                ", thirdMsg='" + thirdMsg + '\'' +
                ", groupID='" + groupID + '\'' +
                ", extraJson='" + extraJson + '\'' +
                ", groupName='" + groupName + '\'' +
                ", extra='" + extra + '\'' +
                '}';
    }
}
