package com.syrotro.gcloud.msdk.pelronix.wechat;

/**
 * Where the WeChat channel's settings stand in assets/MSDKConfig.ini (read through ConfigManager).
 */
public class WeChatConst {
    public static final String MSDK_WECHAT_CONFIG_SECTION = "WeChat";
    public static final String MSDK_WECHAT_APP_ID = "WECHAT_APP_ID";
}
