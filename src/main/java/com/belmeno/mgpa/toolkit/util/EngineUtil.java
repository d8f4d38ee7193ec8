package com.belmeno.mgpa.toolkit.util;

/**
 * The game engine the app is built on, told by the engine's player class being present.
 */
public class EngineUtil {

    public enum GameEngineType {
        UNITY("unity", "com.unity3d.player.UnityPlayer"),
        UNREAL("ue", "com.epicgames.ue4.GameActivity"),
        UNKNOWN("unknown", null);

        private final String sdkTag;
        private final String probeClass;

        GameEngineType(String sdkTag, String probeClass) {
            this.sdkTag = sdkTag;
            this.probeClass = probeClass;
        }

        public String getSdkTag() {
            return sdkTag;
        }
    }

    private static GameEngineType sType;

    public static GameEngineType getGameEngineType() {
        if (sType == null) {
            GameEngineType found = GameEngineType.UNKNOWN;
            for (GameEngineType type : GameEngineType.values()) {
                if (type.probeClass != null && classExists(type.probeClass)) {
                    found = type;
                    break;
                }
            }
            sType = found;
        }
        return sType;
    }

    private static boolean classExists(String name) {
        try {
            Class.forName(name, false, EngineUtil.class.getClassLoader());
            return true;
        } catch (Throwable e) {
            return false;
        }
    }
}
