package com.tencent.ams.fusion.dynamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.tencent.ams.dsdk.core.DKEngine;
import com.tencent.ams.dsdk.core.mosaic.DKMosaicEngine;
import com.tencent.ams.dsdk.event.DKMethodHandler;
import com.tencent.ams.fusion.service.ServiceManager;
import com.tencent.ams.fusion.service.event.impl.ReportEvent;
import com.tencent.ams.fusion.service.splash.model.SplashOrder;
import com.tencent.ams.mosaic.MosaicEvent;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SplashAdDynamicViewTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SplashAdDynamicEngineManager manager = SplashAdDynamicEngineManager.getInstance();
    private final List<ReportEvent> events = Collections.synchronizedList(new ArrayList<>());
    private final List<String> calls = Collections.synchronizedList(new ArrayList<>());
    private final Listener listener = new Listener();

    @Before
    public void setUp() throws Exception {
        takeCachedEngine();
        ServiceManager.getInstance().setEventService(events::add);
    }

    @After
    public void tearDown() throws Exception {
        ServiceManager.getInstance().setEventService(null);
        DKEngine.setViewErrorCode(0);
        SplashAdDynamicConfig.setTid("");
        takeCachedEngine();
    }

    /** The manager keeps a pre-warmed engine process-wide: hand it out so each test starts without one. */
    private void takeCachedEngine() throws Exception {
        DKEngine.setInitErrorCode(99);
        if (manager.preWarmMosaicEngine(app, new Callback())) {
            manager.init(app, new Callback());
        }
        DKEngine.setInitErrorCode(0);
    }

    private static SplashOrder order() {
        SplashOrder order = new SplashOrder();
        order.setCl("cl-17");
        order.setTraceId("trace-17");
        order.setModuleVersion("2.4.0");
        order.setAdInfo("{\"aid\":17}");
        order.setTemplateContent("<tpl/>");
        return order;
    }

    private SplashAdDynamicView show(SplashOrder order) throws Exception {
        SplashAdDynamicView.Params params = new SplashAdDynamicView.Params();
        params.splashOrder = order;
        SplashAdDynamicView view = new SplashAdDynamicView(app, params, listener);
        view.showSplashAd();
        CountDownLatch background = new CountDownLatch(1);
        ServiceManager.getInstance().getThreadService().runOnBackgroundThread(background::countDown);
        assertTrue(background.await(5, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
        return view;
    }

    private List<Integer> eventIds() {
        List<Integer> ids = new ArrayList<>();
        for (ReportEvent event : events) {
            ids.add(event.eventId);
        }
        return ids;
    }

    private ReportEvent event(int id) {
        for (ReportEvent event : events) {
            if (event.eventId == id) {
                return event;
            }
        }
        return null;
    }

    @Test
    public void showSplashAdRendersTheOrderInItsLayoutAndReportsEachStep() throws Exception {
        SplashAdDynamicConfig.setTid("tid-from-config");
        long before = System.currentTimeMillis();
        SplashAdDynamicView view = show(order());

        DKMosaicEngine engine = view.getEngine();
        assertNotNull(engine);
        assertEquals(1, view.getChildCount());
        assertEquals(Collections.singletonList("onViewLoadComplete"), calls);
        Map<String, String> expected = new HashMap<>();
        expected.put("PKAN", "GDTTangramSplash-mosaic");
        expected.put("PKAT", "3");
        expected.put("PKTID", "tid-from-config");
        expected.put("PKDV", "2.4.0");
        expected.put("PKAI", "{\"aid\":17}");
        expected.put("PKJFP", "");
        expected.put("PKTAP", "");
        expected.put("PKTC", "<tpl/>");
        assertEquals(expected, engine.getViewParams());

        // the view is asked for on a background thread, so its reports may come before the engine's last one
        List<Integer> ids = eventIds();
        Collections.sort(ids);
        assertEquals(List.of(1310900, 1310905, 1310906, 1310907, 1310909, 1310910), ids);
        long sinceStart = System.currentTimeMillis() - manager.getStartShowTimeMillis();
        assertTrue(manager.getStartShowTimeMillis() >= before);
        for (ReportEvent event : events) {
            assertFalse(event.needMapping);
            assertTrue(event.customizedInfo.costTime >= 0 && event.customizedInfo.costTime <= sinceStart);
        }
        assertEquals(0, event(1310905).errorCode);
        assertEquals("cl-17", event(1310906).adInfo.cl);
        assertEquals("trace-17", event(1310907).adInfo.traceId);
    }

    @Test
    public void preWarmedEngineIsHandedBackOnceThenANewOneIsMade() {
        Callback first = new Callback();
        assertFalse(manager.preWarmMosaicEngine(app, first));
        assertNotNull(first.engine);
        assertTrue(manager.preWarmMosaicEngine(app, new Callback()));

        Callback second = new Callback();
        manager.init(app, second);
        assertSame(first.engine, second.engine);

        Callback third = new Callback();
        manager.init(app, third);
        assertNotSame(first.engine, third.engine);
    }

    @Test
    public void failuresReachOnErrorWithTheirCodes() throws Exception {
        SplashAdDynamicView.Params noOrder = new SplashAdDynamicView.Params();
        new SplashAdDynamicView(app, noOrder, listener).showSplashAd();
        assertEquals(List.of("onError:-1"), calls);

        Callback noContext = new Callback();
        manager.init(null, noContext);
        assertEquals(102, noContext.error);

        calls.clear();
        DKEngine.setInitErrorCode(7);
        show(order());
        assertEquals(List.of("onError:7"), calls);
        assertEquals(7, event(1310905).errorCode);

        calls.clear();
        events.clear();
        DKEngine.setInitErrorCode(0);
        DKEngine.setViewErrorCode(9);
        show(order());
        assertEquals(List.of("onError:9"), calls);
        assertEquals(9, event(1310906).errorCode);
        assertEquals("cl-17", event(1310906).adInfo.cl);
    }

    @Test
    public void splashAdBridgeAnswersFromTheListener() throws Exception {
        DKMosaicEngine engine = show(order()).getEngine();
        calls.clear();
        String[][] answers = {
                {"isVideoPlayable", "is_video_playable", "true"},
                {"timeLife", "time_life", "5000"},
                {"showCustomSkipButton", "show_custom_skip", "true"},
                {"showCustomWifiPreload", "show_custom_wifi_preload", "false"},
                {"getTimerIntervalMs", "timer_interval_ms", "250"},
                {"showCustomVoiceButton", "show_custom_voice_button", "true"},
                {"showVideoVoiceButton", "show_video_voice_button", "false"},
                {"showCustomAdIcon", "show_custom_ad_icon", "true"},
                {"voiceButtonClick", "is_video_mute_before_click", "true"},
                {"getBottomSafeAreaHeight", "bottomSafeAreaHeight", "48"},
                {"isSupport", "isSupport", "true"},
                {"canShowFreeMode", "canShowFreeMode", "false"},
        };
        JSONObject data = new JSONObject().put("video_url", "http://127.0.0.1/v.mp4").put("js_timer", true);
        for (String[] answer : answers) {
            Result result = new Result();
            assertTrue(answer[0], engine.invokeMethod("SplashAd", answer[0], data, result));
            assertEquals(answer[0], answer[2], String.valueOf(((Map<?, ?>) result.value).get(answer[1])));
        }
        assertTrue(calls.contains("isVideoPlayable:http://127.0.0.1/v.mp4,"));
        assertTrue(calls.contains("canShowCustomSkipButton:true"));

        Result position = new Result();
        assertTrue(engine.invokeMethod("SplashAd", "defaultAdSymbolPosition", null, position));
        assertEquals(Map.of("x", 12), position.value);

        calls.clear();
        assertTrue(engine.invokeMethod("SplashAd", "clickAd", new JSONObject().put("gestureType", 3), new Result()));
        assertTrue(engine.invokeMethod("SplashAd", "skipAd", new JSONObject().put("isUserSkip", true).put("type", 2), new Result()));
        assertTrue(engine.invokeMethod("SplashAd", "timerTick", new JSONObject().put("time_left", 3), new Result()));
        assertTrue(engine.invokeMethod("SplashAd", "videoPlayerEventChange", new JSONObject().put("eventType", 4), new Result()));
        assertTrue(engine.invokeMethod("SplashAd", "videoMuteChanged", null, new Result()));
        assertEquals(List.of("onAdJump:{\"gestureType\":3}", "onAdSkipped:true,2", "onTimerTick:3",
                "onVideoPlayerEventChange:4", "onVideoMuteChanged:0"), calls);
        assertEquals(3, event(1310904).errorCode);
        assertEquals(1, event(1310903).errorCode);

        Result noData = new Result();
        assertFalse(engine.invokeMethod("SplashAd", "clickAd", null, noData));
        assertEquals("failure:-1", noData.value);
        Result unknown = new Result();
        assertFalse(engine.invokeMethod("SplashAd", "openMiniProgram", data, unknown));
        assertEquals("failure:-2", unknown.value);
        Result downgrade = new Result();
        assertFalse(engine.invokeMethod("SplashAd", "downgrade", null, downgrade));
        assertEquals("unanswered", downgrade.value);
        assertEquals("onDowngrade", calls.get(calls.size() - 1));
    }

    @Test
    public void renderFinishIsTakenOnceAndDecidesHowEngineErrorsEnd() throws Exception {
        SplashAdDynamicView view = show(order());
        DKMosaicEngine engine = view.getEngine();
        calls.clear();

        engine.getJsEngine().getEventCenter().post(new MosaicEvent("onJsEvaluateFailed"));
        assertEquals(List.of("onError:-2"), calls);

        Result first = new Result();
        assertFalse(engine.invokeMethod("AdCommon", "onRenderFinish", new JSONObject().put("cost", 30), first));
        assertNull(first.value);
        Result again = new Result();
        engine.invokeMethod("AdCommon", "onRenderFinish", new JSONObject().put("cost", 40), again);
        assertNull(again.value);
        assertEquals(List.of("onError:-2", "onRenderFinish"), calls);
        assertEquals(1, Collections.frequency(eventIds(), 1310901));

        engine.getJsEngine().getEventCenter().post(new MosaicEvent("onCallJsFunctionFailed"));
        assertEquals("onJSHandlerError", calls.get(calls.size() - 1));
        assertEquals(-5, event(1310908).errorCode);

        Thread recycler = new Thread(view::recycleMosaicEngine); // off the main thread it recycles at once
        recycler.start();
        recycler.join();
        assertFalse(engine.invokeMethod("SplashAd", "timeLife", null, new Result()));
        assertFalse(engine.invokeMethod("AdCommon", "onRenderFinish", null, new Result()));
        int before = calls.size();
        engine.getJsEngine().getEventCenter().post(new MosaicEvent("onJsEngineInitFailed"));
        assertEquals(before, calls.size());
    }

    private static class Callback implements SplashAdDynamicEngineManager.InitCallback {
        DKMosaicEngine engine;
        int error;

        @Override
        public void onInitSuccess(DKMosaicEngine engine) {
            this.engine = engine;
        }

        @Override
        public void onInitFailed(int error) {
            this.error = error;
        }
    }

    private static class Result implements DKMethodHandler.Callback {
        Object value = "unanswered";

        @Override
        public void onResult(Object result) {
            value = result;
        }

        @Override
        public void onFailure(int code, String message) {
            value = "failure:" + code;
        }
    }

    private class Listener implements DynamicViewBridgeListener {
        @Override public void onError(int errorCode) { calls.add("onError:" + errorCode); }
        @Override public void onViewLoadComplete() { calls.add("onViewLoadComplete"); }
        @Override public void onRenderFinish() { calls.add("onRenderFinish"); }
        @Override public void onJSHandlerError() { calls.add("onJSHandlerError"); }
        @Override public boolean isVideoPlayable(String videoUrl, String videoMd5) {
            calls.add("isVideoPlayable:" + videoUrl + "," + videoMd5);
            return true;
        }
        @Override public long getTimeLife() { return 5000; }
        @Override public void onAdJump(JSONObject data) { calls.add("onAdJump:" + data); }
        @Override public boolean canShowCustomSkipButton(boolean timerEnable) {
            calls.add("canShowCustomSkipButton:" + timerEnable);
            return true;
        }
        @Override public boolean canShowCustomWifiPreload() { return false; }
        @Override public void onAdSkipped(boolean isUserSkip, int type) { calls.add("onAdSkipped:" + isUserSkip + "," + type); }
        @Override public long getTimerIntervalMs() { return 250; }
        @Override public void onTimerTick(int timeLeft) { calls.add("onTimerTick:" + timeLeft); }
        @Override public void onVideoPlayerEventChange(int eventType) { calls.add("onVideoPlayerEventChange:" + eventType); }
        @Override public boolean canShowCustomVoiceButton() { return true; }
        @Override public boolean canShowVideoVoiceButton() { return false; }
        @Override public void onVideoMuteChanged(int volume) { calls.add("onVideoMuteChanged:" + volume); }
        @Override public Map<String, Object> getDefaultVolumeButtonPosition() { return Map.of("x", 11); }
        @Override public Map<String, Object> getDefaultAdSymbolPosition() { return Map.of("x", 12); }
        @Override public boolean canShowCustomAdIcon() { return true; }
        @Override public boolean handleVoiceButtonClick() { return true; }
        @Override public int getBottomSafeAreaHeight() { return 48; }
        @Override public boolean isSupport(JSONObject data) { return true; }
        @Override public void onDowngrade() { calls.add("onDowngrade"); }
        @Override public boolean canShowFreeMode() { return false; }
    }
}
