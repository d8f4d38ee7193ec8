package com.syrotro.gcloud.msdk.api.push;

/**
 * 推送相关的Api. Static entry points implemented by the native core; results come back as
 * MSDKPushRet.
 */
public class MSDKPush {
    public static native void registerPush(String channel, String account);
    public static native void unregisterPush(String channel);
    public static native void setTag(String channel, String tag);
    public static native void deleteTag(String channel, String tag);
    public static native void setAccount(String channel, String account);
    public static native void deleteAccount(String channel, String account);
    public static native void addLocalNotification(String channel, MSDKLocalNotification localNotification);
    public static native void clearLocalNotifications(String channel);
}
