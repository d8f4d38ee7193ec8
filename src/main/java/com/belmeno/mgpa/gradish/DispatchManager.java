package com.belmeno.mgpa.gradish;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands the game's events to the helpers that listen to them; the pre-download config updater
 * listens from the start.
 */
public class DispatchManager {
    /** Kinds of game events, one per GameEventListener method. */
    public enum Category {
        FLOAT,
        SCENE,
        CONFIG
    }

    private static final List<GameEventListener> listeners =
            new CopyOnWriteArrayList<GameEventListener>(new GameEventListener[]{new PreDownloadConfigUpdater()});

    static void dispatchScene(int category, String scene) {
        for (GameEventListener listener : listeners) {
            listener.onSceneEvent(category, scene);
        }
    }
}
