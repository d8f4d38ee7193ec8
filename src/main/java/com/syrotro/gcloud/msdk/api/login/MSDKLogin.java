package com.syrotro.gcloud.msdk.api.login;

/**
 * 登录相关的Api. Static entry points implemented by the native core; results come back as
 * MSDKLoginRet through the core's observers.
 */
public class MSDKLogin {
    public static native void autoLogin();
    public static native void login(String channel, String permissions, String subChannel, String extraJson);
    public static native void bind(String channel, String permissions, String subChannel, String extraJson);
    public static native String getLoginRet();
    public static native boolean switchUser(boolean useLaunchUser);
    public static native void queryUserInfo(String channel, String openIDs);
    public static native boolean logout(String channel, String subChannel, boolean channelOnly);
    public static native void loginWithConfirmCode(int actionType, String confirmCode, String channel, String extraJson);
    public static native void resetGuest();
}
