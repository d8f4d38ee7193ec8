package com.syrotro.gcloud.msdk.api.account;

/**
 * 游戏账号体系相关的Api. Static entry points implemented by the native core; results come back as
 * MSDKAccountRet.
 */
public class MSDKAccount {
    public static native void getVerifyCode(String channel, String account, int codeType, String langType, String areaCode, String extraJson);
    public static native void resetPasswordWithVerifyCode(String channel, String account, String verifyCode, String langType, String areaCode, String newPassword, String extraJson);
    public static native void modifyAccountWithVerifyCode(String channel, String oldAccount, String oldAccountVerifyCode, String newAccount, String newAccountVerifyCode, String langType, String areaCode, String extraJson);
    public static native void getRegisterStatus(String channel, String account, String langType, String areaCode, String extraJson);
    public static native void getVerifyCodeStatus(String channel, String account, String verifyCode, int codeType, String langType, String areaCode, String extraJson);
    public static native void getReceiveEmail(String channel, String langType, String extraJson);
}
