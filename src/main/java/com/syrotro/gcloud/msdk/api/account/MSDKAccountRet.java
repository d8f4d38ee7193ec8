/*
 * Holds the account data returned by an account request: channel, user name, game uid, token,
 * expiry and several integer flags, on top of the result-code fields kept by MSDKRet. Each
 * constructor only forwards its arguments to the MSDKRet constructor with the same shape, so JSON
 * parsing and code setting happen in the superclass. This class adds only the annotated fields and
 * a toString.
 */
package com.syrotro.gcloud.msdk.api.account;

import com.syrotro.gcloud.msdk.api.MSDKRet;
import com.syrotro.gcloud.msdk.tools.json.JsonProp;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Field types follow the payload rather than their meaning: expiretime is a String even though it
 * counts seconds, and the is* flags are ints rather than booleans, so callers must parse or
 * compare them explicitly.
 */
public class MSDKAccountRet extends MSDKRet {

    // 渠道 ID
    @JsonProp("channelid")
    public int channelID;

    // QQ|WX|GUEST
    @JsonProp("channel")
    public String channel;

    /**
     * The JSON key is "seq", not the field name; other keys here, such as "user_name" and
     * "channelid", also differ from their Java names, so search by key when tracing the payload.
     */
    @JsonProp("seq")
    public String seqID;

    // QQ|WX 昵称
    @JsonProp("user_name")
    public String username;

    // 游戏的 openID
    @JsonProp("uid")
    public String uid;


    // 用于身份校验的唯一凭证
    @JsonProp("token")
    public String token;


    // 到期时间(单位:秒)
    @JsonProp("expiretime")
    public String expiretime;

    // 是否是新用户
    @JsonProp("isRegister")
    public int isRegister;

    // 用户是否设置过密码
    @JsonProp("isSetPassword")
    public int isSetPassword;

    // 是否接收邮件
    @JsonProp("isReceiveEmail")
    public int isReceiveEmail;

    // 请求发送验证码后，验证码的过期时长
    @JsonProp("verifyCodeExpireTime")
    public int verifyCodeExpireTime;

    public MSDKAccountRet() {
    }

    public MSDKAccountRet(JSONObject jsonObj) throws JSONException {
        super(jsonObj);
    }
    public MSDKAccountRet(String jsonStr) throws JSONException {
        super(jsonStr);
    }


    public MSDKAccountRet(int methodNameID, int code) {
        super(methodNameID, code);
    }
    public MSDKAccountRet(int methodNameID, int code, int thirdCode, String thirdMsg){
        super(methodNameID, code, thirdCode, thirdMsg);
    }

    public MSDKAccountRet(int methodNameID, int code, int thirdCode) {
        super(methodNameID, code, thirdCode);
    }

    /**
     * Only overload that sets a message of its own as well as the third-party message.
     */
    public MSDKAccountRet(int methodID, int code, String msg, int thirdCode, String thirdMsg) {
        super(methodID, code, msg, thirdCode, thirdMsg);
    }

    @Override
    public String toString() {
        return "MSDKAccountRet{" +
                "channelID='" + channelID + '\'' +
                ", channel='" + channel + '\'' +
                ", seqID=" + seqID +
                ", username=" + username +
                ", uid='" + uid + '\'' +
                ", token='" + token + '\'' +
                ", expiretime=" + expiretime +
                ", isRegister='" + isRegister + '\'' +
                ", isSetPassword='" + isSetPassword + '\'' +
                ", isReceiveEmail='" + isReceiveEmail + '\'' +
                ", verifyCodeExpireTime='" + verifyCodeExpireTime + '\'' +
                '}';
    }
}
