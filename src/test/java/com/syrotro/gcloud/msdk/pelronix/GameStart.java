package com.syrotro.gcloud.msdk.pelronix;

import com.syrotro.gcloud.msdk.pelronix.core.MSDKPlatform;
import com.tencent.pocket.PocketActivity;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;

/**
 * Starts the game as the launcher does, so MSDK registers this PocketActivity as its activity
 * even when an earlier test of the run started MSDK on another one (use with MSDKStaticState,
 * which puts the platform back).
 */
public final class GameStart {
    private GameStart() {
    }

    public static PocketActivity resumedGame() throws Exception {
        MSDKPlatform.releaseActivity();
        Field inited = MSDKPlatform.class.getDeclaredField("isInited");
        inited.setAccessible(true);
        inited.set(null, false);
        return Robolectric.buildActivity(PocketActivity.class).create().start().resume().get();
    }
}
