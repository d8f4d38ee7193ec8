/*
 * Carries a login plugin's result over MSDKRet's status fields: channel id and name, the plugin's
 * raw data, channelOpenID and seqID. Construction either passes JSON to MSDKRet or, through the
 * int constructor, records only which method the result belongs to.
 */
package com.syrotro.gcloud.msdk.api.login;

import com.syrotro.gcloud.msdk.api.MSDKRet;
import com.syrotro.gcloud.msdk.tools.json.JsonProp;

import org.json.JSONException;
import org.json.JSONObject;

public class MSDKLoginPluginInfo extends MSDKRet {
    /**
     * 渠道id
     */
    @JsonProp("channelID")
    public int channelID;

    /**
     * 渠道名
     */
    @JsonProp("channel")
    public String channel;

    /**
     * 渠道返回数据
     */
    @JsonProp("pluginData")
    public String pluginData;

    @JsonProp("channelOpenID")
    public String channelOpenID;

    @JsonProp("seqID")
    public String seqID;

    public MSDKLoginPluginInfo() {
    }

    /**
     * Runs MSDKRet's no-argument constructor and then sets only methodNameID, unlike the sibling
     * result classes, whose int constructor calls super(code).
     */
    public MSDKLoginPluginInfo(int mID) {
        methodNameID = mID;
    }

    public MSDKLoginPluginInfo(JSONObject jsonObj) throws JSONException {
        super(jsonObj);
    }

    public MSDKLoginPluginInfo(String jsonStr) throws JSONException {
        super(jsonStr);
    }

    @Override
    public String toString() {
        // seqID is not part of the output, although the other own fields and the inherited status
        // fields are.
        return "MSDKLoginPluginInfo{" +
                "channelID=" + channelID +
                ", channel='" + channel + '\'' +
                ", pluginData='" + pluginData + '\'' +
                ", channelOpenID='" + channelOpenID + '\'' +
                ", methodNameID=" + methodNameID +
                ", retCode=" + retCode +
                ", retMsg='" + retMsg + '\'' +
                ", thirdCode=" + thirdCode +
                ", thirdMsg='" + thirdMsg + '\'' +
                ", extraJson='" + extraJson + '\'' +
                '}';
    }
}
