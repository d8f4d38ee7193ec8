/*
 * Holds the outcome of a login over MSDKRet's status fields: openid, token with expiry,
 * first-login flag, profile data, channel id and name, channel info, bind list, sequence id and
 * health-game extras. Several Java names differ from their JSON keys: openID comes from "openid",
 * seqID from "seq", channelOpenID from "uid", and channelID from the lower-case "channelid".
 * Constructors either hand JSON to MSDKRet or pass a method id and result codes, with optional
 * messages.
 */
package com.syrotro.gcloud.msdk.api.login;

import com.syrotro.gcloud.msdk.api.MSDKRet;
import com.syrotro.gcloud.msdk.tools.json.JsonProp;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * MSDK登录结果
 */
public class MSDKLoginRet extends MSDKRet {

	/**
	 * 微信、QQ openid
	 */
	@JsonProp("openid")
	public String openID;

	/**
	 * MSDK登陆票据
	 */
	@JsonProp("token")
	public String token;

	/**
	 * 票据过期时间
	 */
	@JsonProp("token_expire_time")
	public long tokenExpire;

	/**
	 * 是否首次登录
	 */
	@JsonProp("first")
	public int firstLogin;

	/**
	 * 渠道分布及数量总数
	 */
	@JsonProp("reg_channel_dis")
	public String regChannelDis;

	/**
	 * 用户昵称
	 */
	@JsonProp("user_name")
	public String userName;

	/**
	 * 性别
	 */
	@JsonProp("gender")
	public int gender;

	/**
	 * 生日
	 */
	@JsonProp("birthdate")
	public String birthdate;

	/**
	 * 头像url
	 */
	@JsonProp("picture_url")
	public String pictureUrl;

	@JsonProp("pf")
	public String pf;

	@JsonProp("pf_key")
	public String pfKey;

	/**
	 * 是否需要实名认证
	 */
	@JsonProp("need_name_auth")
	public boolean realNameAuth;

	/**
	 * 渠道id
	 */
	@JsonProp("channelid")
	public int channelID;

	/**
	 * 渠道名字，比如QQ、WX、FB等
	 */
	@JsonProp("channel")
	public String channel;

	/**
	 * 身份信息 （json格式）
	 */
	@JsonProp("channel_info")
	public String channelInfo;

	@JsonProp("bind_list")
	public String bindList;

	/**
	 * The key here is "seq", whereas MSDKLoginPluginInfo uses "seqID" for its field of the same
	 * name.
	 */
	@JsonProp("seq")
	public String seqID;

	/**
	 * Filled from the key "uid", whereas MSDKLoginPluginInfo uses "channelOpenID" for its field of
	 * the same name.
	 */
	@JsonProp("uid")
	public String channelOpenID;

	/**
	 * 健康游戏返回的额外字段
	 */
	@JsonProp("health_game_ext")
	public String healthGameExt;

	public MSDKLoginRet() {
	}

	public MSDKLoginRet(JSONObject jsonObj) throws JSONException {
		super(jsonObj);
	}

	public MSDKLoginRet(String jsonStr) throws JSONException {
		super(jsonStr);
	}

	public MSDKLoginRet(int methodNameID, int retCode, int thirdCode, String thirdMsg) {
		super(methodNameID, retCode, thirdCode, thirdMsg);
	}

	public MSDKLoginRet(int methodNameID, int retCode) {
		super(methodNameID, retCode);
	}

	public MSDKLoginRet(int methodNameID, int retCode, int thirdCode) {
		super(methodNameID, retCode, thirdCode);
	}

	/**
	 * Same argument order as the other five-argument overloads: method id, then result code and
	 * message, then third-party code and message.
	 */
	public MSDKLoginRet(int methodID, int code, String msg, int thirdCode, String thirdMsg) {
		super(methodID, code, msg, thirdCode, thirdMsg);
	}

	@Override
	public String toString() {
		// Stops at channelInfo, so bindList, seqID, channelOpenID, healthGameExt and the inherited
		// status fields are not printed.
		return "MSDKLoginRet{" +
				"openID='" + openID + '\'' +
				", token='" + token + '\'' +
				", tokenExpire=" + tokenExpire +
				", firstLogin=" + firstLogin +
				", regChannelDis='" + regChannelDis + '\'' +
				", userName='" + userName + '\'' +
				", gender=" + gender +
				", birthdate='" + birthdate + '\'' +
				", pictureUrl='" + pictureUrl + '\'' +
				", pf='" + pf + '\'' +
				", pfKey='" + pfKey + '\'' +
				", realNameAuth=" + realNameAuth +
				", channelID=" + channelID +
				", channel='" + channel + '\'' +
				", channelInfo='" + channelInfo + '\'' +
				'}';
	}
}
