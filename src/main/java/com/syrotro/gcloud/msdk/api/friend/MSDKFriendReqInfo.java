/*
 * Describes one message or share request aimed at a friend: a numeric type picked from the
 * constants below, the friend's openID, and title, description, media paths, link and extra JSON.
 * The JSON constructors pass their input to JsonSerializable. The no-arg constructor leaves type
 * at 0, which matches none of the constants, so callers must set it.
 */
package com.syrotro.gcloud.msdk.api.friend;

import com.syrotro.gcloud.msdk.tools.json.JsonProp;
import com.syrotro.gcloud.msdk.tools.json.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

public class MSDKFriendReqInfo extends JsonSerializable {

    /**
     * Codes in 1000x are plain sends, and each 2000x code is the _SILENT variant of the 1000x code
     * with the same last digits; for example, FRIEND_REQ_IMG 10002 pairs with
     * FRIEND_REQ_IMG_SILENT 20002. LINK is 10001 even though it is declared after VIDEO, so
     * declaration order is not numeric order.
     */
    public static final int FRIEND_REQ_TEXT = 10000;
    public static final int FRIEND_REQ_IMG = 10002;
    public static final int FRIEND_REQ_INVITE = 10003;
    public static final int FRIEND_REQ_MUSIC = 10004;
    public static final int FRIEND_REQ_VIDEO = 10005;
    public static final int FRIEND_REQ_LINK = 10001;
    public static final int FRIEND_REQ_MINI_APP = 10006;

    public static final int FRIEND_REQ_TEXT_SILENT = 20000;
    public static final int FRIEND_REQ_IMG_SILENT = 20002;
    public static final int FRIEND_REQ_INVITE_SILENT = 20003;
    public static final int FRIEND_REQ_MUSIC_SILENT = 20004;
    public static final int FRIEND_REQ_VIDEO_SILENT = 20005;
    public static final int FRIEND_REQ_LINK_SILENT = 20001;
    public static final int FRIEND_REQ_MINI_APP_SILENT = 20006;

    /**
     * Codes 10007 through 10018 extend the 1000x range with no _SILENT partner. A new code must
     * not reuse a value already taken, because the type field holds only the number.
     */
    public static final int FRIEND_REQ_PULL_UP_MINI_APP = 10007; // 拉起小程序
    public static final int FRIEND_REQ_ARK = 10008;
    public static final int FRIEND_REQ_OPEN_BUSINESS_VIEW = 10009; //打开某个微信客服会话列表或指定会话
    public static final int FRIEND_REQ_WX_GAMELINE = 10010; // 分享到朋友圈
    public static final int FRIEND_REQ_WX_CHANNEL_SHARE_VIDEO = 10011; // 微信 视频号 分享视频
    public static final int FRIEND_REQ_STATE_TEXT = 10012; // 动态消息 分享文字
    public static final int FRIEND_REQ_STATE_IMAGE = 10013; // 动态消息分享图片和图文
    public static final int FRIEND_REQ_STATE_VIDEO = 10014; // 动态消息分享长视频
    public static final int FRIEND_REQ_WX_CHANNEL_START_LIVE = 10015; // 进入视频号或直播回调
    public static final int FRIEND_REQ_COMMON_SHARE = 10016; // 纯客户端分享游戏 信息到 朋友圈
    public static final int FRIEND_REQ_WX_NATIVE_GAME_PAGE =  10017;  // 纯客户端分享压缩包的微信游戏
    public static final int FRIEND_REQ_STATE_IMAGE_OPEN_MINI_APP = 10018; // 纯客户端朋友圈分享 并跳转 其他小程序

    // 好友消息请求类型
    @JsonProp("type")
    public int type;

    // 你好友的openID
    @JsonProp("user")
    public String user;


    // 消息标题
    @JsonProp("title")
    public String title;


    // 自定义消息简介
    @JsonProp("desc")
    public String desc;

    // 图片路径
    @JsonProp("imagePath")
    public String imagePath;

    // 缩略图路径
    @JsonProp("thumbPath")
    public String thumbPath;

    // 视频路径 / 音频路径
    @JsonProp("mediaPath")
    public String mediaPath;

    // url链接
    @JsonProp("link")
    public String link;

    // 扩展信息(预留字段)
    @JsonProp("extraJson")
    public String extraJson;


    /**
     * An empty request has type 0 and every String null until assigned.
     */
    public MSDKFriendReqInfo() {
    }

    public MSDKFriendReqInfo(JSONObject jsonObj) throws JSONException {
        super(jsonObj);
    }

    public MSDKFriendReqInfo(String jsonStr) throws JSONException {
        super(jsonStr);
    }

    @Override
    public String toString() {
        return "MSDKFriendReqInfo{" +
                "type=" + type +
                ", user='" + user + '\'' +
                ", title='" + title + '\'' +
                ", desc='" + desc + '\'' +
                ", imagePath='" + imagePath + '\'' +
                ", thumbPath='" + thumbPath + '\'' +
                ", mediaPath='" + mediaPath + '\'' +
                ", link='" + link + '\'' +
                ", extraJson='" + extraJson + '\'' +
                '}';
    }
}
