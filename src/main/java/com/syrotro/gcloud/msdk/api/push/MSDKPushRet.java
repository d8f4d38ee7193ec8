/*
 * Push result: MSDKRet's codes and messages plus a push type and a serialized notification string.
 * The constructors differ in how the codes are set.
 */
package com.syrotro.gcloud.msdk.api.push;

import com.syrotro.gcloud.msdk.api.MSDKRet;
import com.syrotro.gcloud.msdk.tools.json.JsonProp;

import org.json.JSONException;
import org.json.JSONObject;

public class MSDKPushRet extends MSDKRet {
    // 推送类型
    @JsonProp("type")
    public int type;

    // 推送序列化信息
    @JsonProp("notification")
    public String notification;

    /**
     * Assigns both codes directly after MSDKRet's no-arg constructor has run. retMsg is therefore
     * left as that constructor leaves it, unlike MSDKPushRet(int), which passes retCode to super.
     */
    public MSDKPushRet(int retCode, int thirdCode) {
        this.retCode = retCode;
        this.thirdCode = thirdCode;
    }

    public MSDKPushRet() {
        super();
    }

    public MSDKPushRet(int retCode) {
        super(retCode);
    }

    public MSDKPushRet(JSONObject jsonObject) throws JSONException {
        super(jsonObject);
    }

    public MSDKPushRet(String string) throws JSONException {
        super(string);
    }

    /**
     * Unlike MSDKNoticeRet, this prints the inherited retCode, retMsg, thirdCode, thirdMsg and
     * extraJson alongside type and notification.
     */
    @Override
    public String toString() {
        return "MSDKPushRet{" +
                "type=" + type +
                ", retCode=" + retCode +
                ", notification='" + notification + '\'' +
                ", retMsg='" + retMsg + '\'' +
                ", thirdCode=" + thirdCode +
                ", thirdMsg='" + thirdMsg + '\'' +
                ", extraJson='" + extraJson + '\'' +
                '}';
    }
}
