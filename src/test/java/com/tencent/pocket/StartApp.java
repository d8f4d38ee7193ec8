package com.tencent.pocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** Starts the app in its host: builds PocketActivity and takes it through its lifecycle, printing the log. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    static {
        ShadowLog.stream = System.out;
    }

    @Test
    public void run() {
        ActivityController<PocketActivity> controller = Robolectric.buildActivity(PocketActivity.class);
        controller.create().start().resume().visible();
        controller.pause().stop().destroy();
    }
}
