package com.syrotro.gcloud.msdk.api.game;

/**
 * 游戏对象相关的Api. Static entry points implemented by the native core.
 */
public class MSDKGame {
    public static native void setup(String channel);
    public static native void showLeaderBoard(String channel, String boardId);
    public static native void setScore(String channel, String boardId, int score);
    public static native void showAchievement(String channel);
    public static native void unlockAchievement(String channel, String achieveId, double count);
}
