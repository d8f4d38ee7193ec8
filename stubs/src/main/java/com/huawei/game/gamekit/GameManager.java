// Stand-in for Huawei's GameKit SDK (com.huawei.game.gamekit, outside code; the phone's game service is not rebuilt): a game registers only on a phone with Huawei's game service package, and what it sends is logged.
package com.huawei.game.gamekit;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

public class GameManager {
    /** The phone's game service that GameKit talks to. */
    public static final String GAME_SERVICE_PACKAGE = "com.huawei.gameassistant";

    private static final GameManager instance = new GameManager();

    public interface GameCallBack {
        void onPhoneInfoUpdated(String info);
    }

    public static GameManager getGameManager() {
        return instance;
    }

    public boolean registerGame(String packageName, GameCallBack callBack, Context context) {
        try {
            context.getPackageManager().getPackageInfo(GAME_SERVICE_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void updateGameAppInfo(String info) {
        Log.i("GameKit", "updateGameAppInfo " + info);
    }
}
