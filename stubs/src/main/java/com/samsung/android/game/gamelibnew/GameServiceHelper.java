// Stand-in for Samsung's newer game library (com.samsung.android.game.gamelibnew, outside code): the same calls and device check as the gamelib stand-in.
package com.samsung.android.game.gamelibnew;

import android.content.Context;

public class GameServiceHelper extends com.samsung.android.game.gamelib.GameServiceHelper {

    public GameServiceHelper(Context context, Listener listener) {
        super(context, listener);
    }
}
