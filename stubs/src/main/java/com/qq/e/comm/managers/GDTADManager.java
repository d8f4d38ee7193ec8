// Stand-in for the ad SDK (outside code): the SDK's manager; the app context is the process's application.
package com.qq.e.comm.managers;

import android.app.AppGlobals;
import android.content.Context;

public final class GDTADManager {
    private static final GDTADManager INSTANCE = new GDTADManager();

    private GDTADManager() {
    }

    public static GDTADManager getInstance() {
        return INSTANCE;
    }

    public Context getAppContext() {
        return AppGlobals.getInitialApplication();
    }
}
