/*
 * Static entry points for group operations: joining, creating, binding and unbinding a group;
 * reading its members, list, state and relation; sending a group message; and reminding users to
 * bind. Every method is native, so the work happens in native code, and the library must be loaded
 * before the first call or Java throws UnsatisfiedLinkError.
 */
package com.syrotro.gcloud.msdk.api.group;

public class MSDKGroup {

    /**
     * Member openIDs travel as one String, not as a list.
     */
    public static native void joinGroup(String groupID, String groupName, String groupOpenID, String memberOpenIds, String extraJson);
    public static native void getGroupRelation(String groupID,String callbackID);
    public static native void getGroupList();
    public static native void getGroupMember(String groupID,String status,String callbackID);
    public static native void createGroup(String groupName, String groupOpenID, String groupDesc,String  memberOpenIds, String extra, String callbackID);
    public static native void bindGroup(String groupID, String groupName, String groupOpenID,String  memberOpenIds, String extra, String callbackID);
    public static native void unbindGroup(String groupID,String groupName, String groupOpenID, String memberOpenIds, String extra);
    public static native void sendGroupMessage(MSDKGroupMessage message, String callbackID);
    public static native void setGroupObserver(MSDKGroupObserver groupObserver);
    public static native void getGroupState(String groupID, String groupOpenID, String callbackID);
    public static native void remindToBindGroup(String groupID, String groupOpenID, String openIDs, String title, String message, String type, String callbackID);
}
