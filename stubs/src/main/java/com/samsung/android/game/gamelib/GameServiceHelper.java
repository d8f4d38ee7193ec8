// Stand-in for Samsung's game library (com.samsung.android.game.gamelib, outside code; the phone's game service is not rebuilt): it connects only on a phone with Samsung's game service package, and what the game sends is logged.
package com.samsung.android.game.gamelib;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

public class GameServiceHelper {
    /** The phone's game service that the library talks to. */
    public static final String GAME_SERVICE_PACKAGE = "com.samsung.android.game.gos";

    public interface Listener {
        void systemCallBack(int temperature);

        void resultCallBack(int id, int result);
    }

    public interface ToTGPACallback {
        void totgpa(String log);
    }

    private final Context context;

    public GameServiceHelper(Context context, Listener listener) {
        this.context = context;
    }

    public boolean initialize() {
        try {
            context.getPackageManager().getPackageInfo(GAME_SERVICE_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void setToTGPACallback(ToTGPACallback callback) {
    }

    public void setGameInfo(String json) {
        Log.i("GameServiceHelper", "setGameInfo " + json);
    }
}
