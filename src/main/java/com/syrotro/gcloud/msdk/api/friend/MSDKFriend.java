package com.syrotro.gcloud.msdk.api.friend;

/**
 * 好友相关的Api. Static entry points implemented by the native core; the request is an
 * MSDKFriendReqInfo.
 */
public class MSDKFriend {
    public static native void share(MSDKFriendReqInfo reqInfo, String channel);
    public static native void sendMessage(MSDKFriendReqInfo reqInfo, String channel);
    public static native void queryFriends(int page, int count, boolean isInGame, String channel, String subChannel, String extraJson);
    public static native void addFriend(MSDKFriendReqInfo reqInfo, String channel);
}
