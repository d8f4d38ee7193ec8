/*
 * Pairs each GameKey with the JSON name that getKeyName uses for OPPO, OPPO_COSA, XIAOMI,
 * SAMSUNG_COMMON and SAMSUNG_INTERNATIONAL.
 */
package com.belmeno.mgpa.vendor.utils;

import com.belmeno.mgpa.vendor.GameKey;

public enum OppoGameKeyMap {
    SCENEID("sceneId", GameKey.SCENE),
    FPS("fps", GameKey.FPS),
    THREADTID("tid", GameKey.THREAD_TID);

    public final String keyStr;
    public final GameKey gameKey;

    OppoGameKeyMap(String keyStr, GameKey gameKey) {
        this.keyStr = keyStr;
        this.gameKey = gameKey;
    }
}
