package com.belmeno.mgpa.vendor;

/**
 * The game's scene ids, as the game sends them with GameKey.SCENE.
 */
public enum GameSceneID {
    UNKNOWN(null),
    DEFAULT("0"),
    MAIN_UI("1"),
    SCENE_LOAD("2"),
    PLAYING("3");

    private final String id;

    GameSceneID(String id) {
        this.id = id;
    }

    /**
     * UNKNOWN for an id that is none of the scenes.
     */
    public static GameSceneID getSceneById(String id) {
        for (GameSceneID scene : values()) {
            if (scene.id != null && scene.id.equals(id)) {
                return scene;
            }
        }
        return UNKNOWN;
    }
}
