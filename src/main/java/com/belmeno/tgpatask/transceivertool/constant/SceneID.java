package com.belmeno.tgpatask.transceivertool.constant;

/**
 * The scene in which the SDK was initialised: at game start (initByXid) or in the main UI (init).
 */
public enum SceneID {
    START("start"),
    MAIN_UI("mainui");

    private final String sceneID;

    SceneID(String sceneID) {
        this.sceneID = sceneID;
    }

    public String getSceneID() {
        return sceneID;
    }
}
