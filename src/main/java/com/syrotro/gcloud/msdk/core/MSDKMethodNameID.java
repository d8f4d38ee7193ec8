/*
 * Assigns integer ids to SDK methods, grouped by feature. Each group is announced by a base ending
 * in 10 (110, 210, up to 1510), and its method ids count upward from that base plus one. Every
 * value in the class is distinct. The groups are declared in a different order from their numbers:
 * extend at 1110 comes after LBS at 1210.
 */
package com.syrotro.gcloud.msdk.core;

/**
 * sdk方法对应的ID常量
 */
public class MSDKMethodNameID {

    // MSDK 初始化 - 100
    public static final int MSDK_METHOD_MSDK_INIT = 101;

    // 授权登录 - 110
    public static final int MSDK_METHOD_AUTOLOGIN = 111;
    /**
     * Login ids count up from 111 through 121, then continue at 123, so a method's id cannot be
     * inferred from its position in the list.
     */
    public static final int MSDK_METHOD_LOGIN = 112;
    public static final int MSDK_METHOD_BIND = 113;
    public static final int MSDK_METHOD_GETLOGINRESULT = 114;
    public static final int MSDK_METHOD_SWITCHUSER = 115;
    public static final int MSDK_METHOD_QUERYUSERINFO = 116;
    public static final int MSDK_METHOD_LOGOUT = 117;
    public static final int MSDK_METHOD_LOGINWITHCONFIRMCODE = 118;
    public static final int MSDK_METHOD_WAKEUP = 119;
    public static final int MSDK_METHOD_SCHEME = 120;
    public static final int MSDK_METHOD_RESETGUEST = 121;
    public static final int MSDK_METHOD_LOGIN_UI = 123;
    public static final int MSDK_METHOD_CONNECT = 124;
    public static final int MSDK_METHOD_UNCONNECT = 125;
    public static final int MSDK_METHOD_GETCONNECTRESULT = 126;
    public static final int MSDK_METHOD_BIND_UI = 127;
    public static final int MSDK_METHOD_CAN_BIND = 128;
    /**
     * The numbering jumps here from 128 to 136, and 136 through 138 are consecutive.
     */
    public static final int MSDK_METHOD_PERMISSION_AUTH = 136;
    public static final int MSDK_METHOD_CHANNEL_PERMISSION_AUTH = 137;
    public static final int MSDK_METHOD_REAL_NAME = 138;

    // 好友 - 210
    public static final int MSDK_FRIEND_SHARE = 211;
    /**
     * Friend ids run 211 to 215 with no gaps.
     */
    public static final int MSDK_FRIEND_SEND_MESSAGE = 212;
    public static final int MSDK_FRIEND_QUERY_FRIEND = 213;
    public static final int MSDK_FRIEND_ADD_FRIEND = 214;
    public static final int MSDK_FRIEND_SEND_TO_GAME_CENTER = 215;

    // 群组 - 310
    public static final int MSDK_GROUP_CREATE = 311;
    /**
     * Group ids fill every value from 311 to 319, base plus one through base plus nine.
     */
    public static final int MSDK_GROUP_BIND = 312;
    public static final int MSDK_GROUP_GET_GROUP_LIST = 313;
    public static final int MSDK_GROUP_GET_GROUP_STATE = 314;
    public static final int MSDK_GROUP_JOIN = 315;
    public static final int MSDK_GROUP_UNBIND = 316;
    public static final int MSDK_GROUP_REMIND_TO_BIND = 317;
    public static final int MSDK_GROUP_SEND_GROUP_MESSAGE = 318;
    public static final int MSDK_GROUP_GET_GROUP_RELATION = 319;

    // WebView - 410
    public static final int MSDK_WEBVIEW_CLOSE_URL = 411;
    /**
     * WebView ids run 411 to 416; the embedded progress id belongs to this block even though its
     * name lacks the WEBVIEW prefix.
     */
    public static final int MSDK_WEBVIEW_GET_ENCODE_URL = 412;
    public static final int MSDK_WEBVIEW_CALL_WEBVIEW_JS = 413;
    public static final int MSDK_WEBVIEW_SHAREWITH_WEBVIEW_JS = 414;
    public static final int MSDK_WEBVIEW_SENDWITH_WEBVIEW_JS = 415;
    public static final int MSDK_EMBEDDED_WEBVIEW_PROGRESS = 416;

    // 推送 - 510
    public static final int MSDK_PUSH_REGISTER_PUSH = 511;
    /**
     * Push ids run 511 to 521, the only block here that goes past base plus ten; it stays well
     * below the game block at 710.
     */
    public static final int MSDK_PUSH_UNREGISTER_PUSH = 512;
    public static final int MSDK_PUSH_SET_TAG = 513;
    public static final int MSDK_PUSH_DELETE_TAG = 514;
    public static final int MSDK_PUSH_ADD_LOCAL_NOTIFICATION = 515;
    public static final int MSDK_PUSH_CLEAR_LOCAL_NOTIFICATION = 516;
    public static final int MSDK_PUSH_TEXT_MESSAGE = 517;
    public static final int MSDK_PUSH_NOTIFICATION_SHOW = 518;
    public static final int MSDK_PUSH_NOTIFICATION_CLICK = 519;
    public static final int MSDK_PUSH_SET_ACCOUNT = 520;
    public static final int MSDK_PUSH_DELETE_ACCOUNT = 521;

    // 游戏对象 - 710
    public static final int MSDK_GAME_SETUP = 711;
    /**
     * Game ids run 711 to 715; no block is defined at 610, between push and game.
     */
    public static final int MSDK_GAME_SHOW_LEADER_BOARD = 712;
    public static final int MSDK_GAME_SET_SCORE = 713;
    public static final int MSDK_GAME_SHOW_ACHIEVEMENT = 714;
    public static final int MSDK_GAME_UNLOCK_ACHIEVE = 715;

    // LBS - 1210
    public static final int MSDK_LBS_SET_LOCATION = 1211;

    // 扩展字段 - 1110
    public static final int MSDK_EXTEND = 1111;

    // 游戏账号体系 - 1310
    public static final int MSDK_ACCOUNT_VERIFY_CODE = 1311;
    /**
     * Account ids continue consecutively from 1311 through 1317.
     */
    public static final int MSDK_ACCOUNT_RESET_PASSWORD = 1312;
    public static final int MSDK_ACCOUNT_MODIFY = 1313;
    public static final int MSDK_ACCOUNT_LOGIN_WITH_CODE = 1314;
    public static final int MSDK_ACCOUNT_REGISTER_STATUS = 1315;
    public static final int MSDK_ACCOUNT_GET_VERIFY_CODE_STATUS = 1316;
    public static final int MSDK_ACCOUNT_GET_RECEIVE_EMAIL = 1317;

    // PxVM - 1510
    public static final int MSDK_PXVM_OPENURL = 1511;

}
