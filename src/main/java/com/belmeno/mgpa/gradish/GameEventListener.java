package com.belmeno.mgpa.gradish;

import java.util.HashMap;

/** Hears the game's events as DispatchManager hands them on. */
public interface GameEventListener {
    void onFloatEvent(int category, float[] event);

    void onSceneEvent(int category, String event);

    void onConfigUpdated(HashMap<String, String> config);
}
