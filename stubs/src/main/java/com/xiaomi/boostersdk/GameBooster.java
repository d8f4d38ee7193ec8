// Stand-in for Xiaomi's booster SDK (com.xiaomi.boostersdk, outside code; the phone's booster service is not rebuilt): a game registers only on a phone with Xiaomi's booster package, and what it sends is logged.
package com.xiaomi.boostersdk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

public final class GameBooster {
    /** The phone's booster service that the SDK talks to. */
    public static final String BOOSTER_PACKAGE = "com.xiaomi.joyose";

    private GameBooster() {
    }

    public static boolean register(Context context, SystemCallback systemCallback, GameBoosterEngineCallback engineCallback) {
        try {
            context.getPackageManager().getPackageInfo(BOOSTER_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void updateGameInfo(String json) {
        Log.i("GameBooster", "updateGameInfo " + json);
    }
}
