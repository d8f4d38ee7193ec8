package com.belmeno.mgpa.gradish;

/** Scenes the helpers act on, by the scene ids the game sends (vendor.GameSceneID). */
public enum SceneName {
    START("0"),
    MAIN_UI("1"),
    SCENE_LOAD("2");

    private final String id;

    SceneName(String id) {
        this.id = id;
    }

    public String getName() {
        return id;
    }

    public String getValue() {
        return id;
    }
}
