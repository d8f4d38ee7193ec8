package com.qq.e.comm.plugin.tangramrewardvideo.dynamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;

import com.qq.e.comm.plugin.base.media.hippy.TGHippyVideoView;
import com.qq.e.comm.plugin.config.ConfigCenter;
import com.qq.e.comm.plugin.tangramrewardvideo.dynamic.model.RewardAdError;
import com.tencent.ams.dsdk.core.DKEngine;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MosaicRewardAdControllerTest {
    private final List<String> heard = new ArrayList<>();
    private final ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();

    @After
    public void tearDown() {
        DKEngine.setInitErrorCode(0);
        DKEngine.setInitAnswered(true);
        ConfigCenter.put("rewardMosaicInitTimeOut", null);
    }

    private MosaicRewardAdController controller() {
        MosaicRewardAdController controller = new MosaicRewardAdController("placement-9");
        controller.setListener(new AbstractRewardAdController.Listener() {
            @Override
            public void onError(RewardAdError error) {
                heard.add("error " + error.getType() + " " + error.getCode());
            }

            @Override
            public void onAdClose() {
                heard.add("close");
            }
        });
        return controller;
    }

    @Test
    public void rewardViewBecomesTheContentFollowsTheActivityAndIsDestroyedAfterItsDelay() throws Exception {
        MosaicRewardAdController controller = controller();
        assertTrue(controller.show(activity.get()));
        DKEngine engine = controller.dkEngine;
        assertEquals("placement-9", engine.getViewParams().get("PKTID"));
        assertEquals("pcad-reward-lgt", engine.getViewParams().get("PKAN"));
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup content = activity.get().findViewById(android.R.id.content);
        ViewGroup container = (ViewGroup) content.getChildAt(0);
        assertSame(controller.getOrCreateContainer(), container);
        assertEquals(1, container.getChildCount());

        activity.pause();
        assertFalse(engine.isPageAppeared());
        activity.resume();
        assertTrue(engine.isPageAppeared());

        TGHippyVideoView player = (TGHippyVideoView) engine.getCustomAbilityProvider().getDKVideoPlayer(activity.get());
        heard.add(String.valueOf(engine.invokeMethod("rewardMosaic", "close", null, null)));
        assertTrue(activity.get().isFinishing());
        activity.pause().stop().destroy();
        assertTrue(engine.isPageAppeared());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertFalse(player.isDestroyed());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(player.isDestroyed());
        assertTrue(engine.isDestroyed());
        assertNull(controller.dkEngine);
        assertEquals(List.of("close", "true"), heard);
    }

    @Test
    public void engineInitErrorIsReportedAndNoViewIsAskedFor() {
        DKEngine.setInitErrorCode(-7);
        MosaicRewardAdController controller = controller();
        assertFalse(controller.show(activity.get()));
        assertNull(controller.dkEngine);
        assertEquals(List.of("error 102 -7"), heard);

        DKEngine.setInitErrorCode(0);
        assertTrue(controller.show(activity.get()));
    }

    @Test
    public void engineThatDoesNotComeUpTimesOut() {
        DKEngine.setInitAnswered(false);
        ConfigCenter.put("rewardMosaicInitTimeOut", 300);
        long start = System.nanoTime();
        assertFalse(controller().show(activity.get()));
        assertTrue(System.nanoTime() - start >= 300_000_000L);
        assertEquals(List.of("error 101 0"), heard);
    }
}
