package com.tencent.gcloud.gpm.portal;

import static com.tencent.gcloud.gpm.GpmTestSupport.startApm;
import static com.tencent.gcloud.gpm.GpmTestSupport.unityMessages;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;

import com.tencent.gcloud.gpm.apm.ApmModule;
import com.tencent.gcloud.gpm.jni.ShadowGPMNativeHelper;
import com.tencent.pocket.PocketActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GPMAgentTest {
    private static final String LOG = "UnitySendMessage UnityGPMCallBackGameObejct.GPMOnLog([GPM]";

    @Test
    public void initContextReturnsCodesAndHonoursDisableMask() {
        ActivityController<PocketActivity> controller = Robolectric.buildActivity(PocketActivity.class).create();
        GPMAgent agent = new GPMAgent();
        // With the native side absent, cloud control leaves both modules un-initialised: 0.
        assertEquals(0, agent.initContext(controller.get(), "app", "ch", false, 0));
        assertEquals(10001, agent.initContext(controller.get(), "app", "ch", false, 0));
        // APM is asked first for error texts; it has none for 10001.
        assertEquals("unknown error: 10001", agent.getErrorMsg(10001));

        GPMAgent gemOnly = new GPMAgent();
        assertEquals(0, gemOnly.initContext(controller.get(), "app", "ch", false, 1));
        assertEquals("duplicate init", gemOnly.getErrorMsg(10001));

        GPMAgent none = new GPMAgent();
        assertEquals(0, none.initContext(controller.get(), "app", "ch", false, 3));
        assertEquals("unknow error: 10001", none.getErrorMsg(10001));

        // A null context falls back to the application found through ActivityThread.
        assertEquals(0, new GPMAgent().initContext(null, "app", "ch", false, 3));
    }

    private static boolean hasBatteryReceiver() {
        ShadowApplication app = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication());
        for (ShadowApplication.Wrapper w : app.getRegisteredReceivers()) {
            if (w.intentFilter.hasAction(Intent.ACTION_BATTERY_CHANGED) && w.broadcastReceiver.getClass().getName().contains("ReceiverMgr")) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void initRegistersLifecycleHooksThatFollowTheActivity() throws Exception {
        ActivityController<PocketActivity> controller = Robolectric.buildActivity(PocketActivity.class).create();
        startApm(new GPMAgent(), controller.get());
        assertTrue(hasBatteryReceiver());
        controller.start().resume();
        controller.pause().stop();
        assertFalse("background stops the status receivers", hasBatteryReceiver());
        controller.start();
        assertTrue("foreground registers them again", hasBatteryReceiver());
    }

    @Test
    public void gpmStartedAfterTheActivityFollowsASecondActivityAndTheReturn() throws Exception {
        ActivityController<PocketActivity> first = Robolectric.buildActivity(PocketActivity.class).setup();
        startApm(new GPMAgent(), first.get());
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
        first.pause().stop();
        assertTrue("the second activity runs", hasBatteryReceiver());

        second.pause();
        first.restart().resume();
        second.stop().destroy();
        assertTrue("back in the first activity", hasBatteryReceiver());
        first.pause().stop();
        assertFalse("no activity runs", hasBatteryReceiver());
    }

    @Test
    @Config(shadows = ShadowGPMNativeHelper.class)
    public void levelMarkWithOnlyTrafficSamplingOnStartsTheSampling() throws Exception {
        // with PSS and battery sampling off, a level mark works and the routine thread samples traffic
        ActivityController<PocketActivity> controller = Robolectric.buildActivity(PocketActivity.class).create();
        GPMAgent agent = new GPMAgent();
        startApm(agent, controller.get(), "mPssIntervals", "mBatteryIntervals");
        ShadowGPMNativeHelper.netTraffic.clear();
        org.robolectric.shadows.ShadowLog.clear();
        agent.markLevelLoad("town");
        for (int i = 0; i < 1000 && ShadowGPMNativeHelper.netTraffic.isEmpty(); i++) {
            Thread.sleep(10);
        }
        assertTrue(unityMessages().contains(LOG + "0__markLevelLoad: town)"));
        assertTrue(ShadowGPMNativeHelper.netTraffic.contains("postNetTraffic 2"));
        agent.markLevelFin();
    }

    @Test
    public void levelsAndTagsReachTheLevelControl() throws Exception {
        ActivityController<PocketActivity> controller = Robolectric.buildActivity(PocketActivity.class).create();
        GPMAgent agent = new GPMAgent();
        startApm(agent, controller.get());
        org.robolectric.shadows.ShadowLog.clear();
        agent.endTag();
        agent.markLevelLoad("town");
        agent.markLevelPause();
        agent.markLevelLoadCompleted();
        agent.markLevelContinue();
        agent.markLevelLoadCompleted();
        agent.beginTag("boss");
        agent.beginTag("boss");
        agent.endTag();
        agent.markLevelFin();
        agent.markLevelFin();
        List<String> expected = java.util.Arrays.asList(
                "-1__EndTag ERROR, there's no tag marked", "0__markLevelLoad: town",
                "0__MarkLevelloadCompleted:  town", "0__BeginTag: boss",
                "-1__AddTag ERROR, equals the last TagName : boss", "0__endTag",
                "0__markLevelFin, sceneName: town", "-1__markLevelFin, no scene marked");
        List<String> got = new java.util.ArrayList<>();
        for (String msg : unityMessages()) {
            got.add(msg.substring(LOG.length(), msg.length() - 1));
        }
        assertEquals(expected, got);
    }
}
