package com.syrotro.gcloud.msdk.api.tools;

import com.syrotro.gcloud.msdk.api.message.JSMessageModel;
import com.syrotro.gcloud.msdk.api.message.MSDKArgumentType;
import com.syrotro.gcloud.msdk.api.message.MSDKMessageModel;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKLog;
import com.syrotro.gcloud.msdk.pelronix.core.vm.MSDKScriptVMManager;

/**
 * 工具相关的Api
 */
public class MSDKTools {

    /**
     * Prefix of an external-storage document URI on the primary volume; a path is appended after
     * the colon.
     */
    public static final String EXTERNAL_PROVIDER_PATH = "content://com.android.externalstorage.documents/document/primary:";

    // MSDKTools observer Id
    public static final int TOOLS_OBSERVER_ID = 901;

    // MSDKTools invoke id
    public static final int TOOLS_GUEST_METHOID_ID = 914;

    //老访客ID key值
    public static final String KEY_GUEST_ID = "guestId";

    //最大老访客id的长度
    public static final int GUEST_ID_LENGTH = 36;

    /**
     * Key used alongside KEY_GUEST_ID in guest recovery data; value is a URI string.
     */
    public static final String KEY_AUTHORIZED_URI = "authorizedUri";

    /**
     * 获取配置项数据接口
     *
     * @param key          key值
     * @param defaultValue 默认值
     * @return 配置项值
     */
    public static native String getConfig(String key, String defaultValue);

    /**
     * 获取布尔型配置项，配置值为 "1" 时为 true
     *
     * @param key          key值
     * @param defaultValue 默认值
     * @return 配置项值
     */
    public static boolean getConfig(String key, boolean defaultValue) {
        // Boolean settings travel as "1"/"0" strings through the native getConfig, so the default
        // is encoded the same way.
        String defaultStrValue = defaultValue ? "1" : "0";
        String value = getConfig(key, defaultStrValue);
        // Any stored value other than exactly "1" (including "true") reads as false, even when
        // defaultValue is true.
        return "1".equals(value);
    }

    /**
     * 获取整型配置项，解析失败时返回默认值
     *
     * @param key          key值
     * @param defaultValue 默认值
     * @return 配置项值
     */
    public static int getConfig(String key, int defaultValue) {
        String defaultStrValue = String.valueOf(defaultValue);
        try {
            // A non-numeric or out-of-int-range value, e.g. "3000000000", falls back to
            // defaultValue instead of throwing.
            return Integer.parseInt(getConfig(key, defaultStrValue));
        } catch (NumberFormatException e) {
            // Logged at debug level only; a bad config value is not treated as an error.
            MSDKLog.d("", "catch exception : " + e.getMessage());
        }
        return defaultValue;
    }

    /**
     * 获取长整型配置项，解析失败时返回默认值
     *
     * @param key          key值
     * @param defaultValue 默认值
     * @return 配置项值
     */
    public static long getConfig(String key, long defaultValue) {
        String defaultStrValue = String.valueOf(defaultValue);
        try {
            // Same fallback as the int overload; values beyond the long range or with decimals
            // return defaultValue.
            return Long.parseLong(getConfig(key, defaultStrValue));
        } catch (NumberFormatException e) {
            MSDKLog.d("", "catch exception : " + e.getMessage());
        }
        return defaultValue;
    }

    /**
     * 检查app是否安装接口
     *
     * @param pkgName 安装包名
     * @return 安装了返回true，反之返回false
     */
    public static native boolean isAppInstalled(String pkgName);

    /**
     * 使用PRAJNA上报数据
     *
     * @param data 上报的数据
     * @return 是否上报成功
     */
    public static native boolean reportPrajna(String data);

    /**
     * 打开PRAJNA网页
     *
     * @param url url
     * @return 是否打开成功
     */
    public static native boolean openPrajnaWebView(String url);

    /**
     * 设置访客ID接口
     *
     * @param guestId 访客ID
     */
    public static native void setGuestId(String guestId);

    /**
     * 获取当前登录渠道的OPENID接口
     *
     * @param appId AppId
     * @return openid 当前登录渠道的OpenID
     */
    public static native String getLoginChannelOpenID(String appId);

    /**
     * 获取配置的渠道ID接口
     *
     * @return 渠道ID
     */
    public static native String getConfigChannelID();

    /**
     * 获取访客ID接口
     *
     * @return guestId 访客ID
     */
    public static native String getGuestId();

    /**
     * 转换短链接
     *
     * @param packagename 包名
     * @param url         连接地址
     * @return 是否成功
     */
    public static native boolean convertShortUrl(String packagename, String url);

    /**
     * 设置Tools的观察者
     *
     * @param target MSDKToolsObserver
     */
    public static native void setToolsObserver(MSDKToolsObserver target);

    /**
     * 请求游戏方处理老访客的延时唤起
     */
    public static void requestRecoverGuest() {
        // create message model
        MSDKMessageModel messageModel = new MSDKMessageModel("tools",
                "requestRecoverGuest", "", MSDKArgumentType.MSDKArgumentType_VOID);

        // json message
        String params = new JSMessageModel("", "game", messageModel.toJsonString()).toJsonString();
        // Fire-and-forget: the message goes to the "game" target in the script VM and this method
        // gets no reply.
        MSDKScriptVMManager.sendAsyncMessage(params);
    }

    /**
     * 打开渠道深度连接
     *
     * @param link 深度连接字符串
     */
    public native static void openDeepLink(String link);
}
