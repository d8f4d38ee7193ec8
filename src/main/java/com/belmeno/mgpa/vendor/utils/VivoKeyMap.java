package com.belmeno.mgpa.vendor.utils;

import com.belmeno.mgpa.vendor.GameKey;

/**
 * vivo field names for the game keys (getKeyName).
 */
public enum VivoKeyMap {
    SCENE("scene", GameKey.SCENE),
    FPS("fps", GameKey.FPS),
    THREAD_TID("key_thread", GameKey.THREAD_TID);

    public final String keyStr;
    public final GameKey gameKey;

    VivoKeyMap(String keyStr, GameKey gameKey) {
        this.keyStr = keyStr;
        this.gameKey = gameKey;
    }
}
