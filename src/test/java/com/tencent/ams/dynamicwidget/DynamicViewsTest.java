package com.tencent.ams.dynamicwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;

import com.tencent.ams.dsdk.core.DKEngine;
import com.tencent.ams.dsdk.core.mosaic.DKMosaicEngine;
import com.tencent.ams.dsdk.event.DKMethodHandler;
import com.tencent.ams.dynamicwidget.data.AdInfo;
import com.tencent.ams.dynamicwidget.landingpage.LandingPageDialog;
import com.tencent.ams.dynamicwidget.streamad.StreamAdView;
import com.tencent.ams.dynamicwidget.xjpage.XJPageView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class DynamicViewsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());
    private final DWEventCenter.EventListener recorder = (DWEventCenter.EventListener) Proxy.newProxyInstance(
            getClass().getClassLoader(), new Class<?>[] {DWEventCenter.EventListener.class}, (proxy, method, args) -> {
                if (method.getDeclaringClass() == Object.class) {
                    return method.getName().equals("equals") ? proxy == args[0] : System.identityHashCode(proxy);
                }
                events.add(method.getName() + ":" + args[0]);
                return null;
            });

    @After
    public void tearDown() {
        DWEventCenter.INSTANCE.removeEventListener(recorder);
        DWConfig.INSTANCE.setDestroyDelay(1000);
    }

    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /** The stream card's engine helper as a host would pass it, keeping the engine it hands out. */
    static class StreamHelper extends BaseEngineHelper {
        final AtomicReference<DKMosaicEngine> engine = new AtomicReference<>();

        @Override
        public String getTag() {
            return "StreamHelper";
        }

        @Override
        public String getModuleId() {
            return "qqnews-stream-mosaic";
        }

        @Override
        public String getAdType() {
            return "2";
        }

        @Override
        public void getMosaicEngine(MosaicEngineGetter getter, int timeout) {
            super.getMosaicEngine((e, code) -> {
                engine.set(e);
                getter.onEngineGet(e, code);
            }, timeout);
        }
    }

    private static Object invoke(DKMosaicEngine engine, String module, String method, String params) throws Exception {
        Object[] result = new Object[1];
        assertTrue(engine.invokeMethod(module, method, params == null ? null : new JSONObject(params),
                new DKMethodHandler.Callback() {
                    @Override
                    public void onResult(Object value) {
                        result[0] = value;
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        result[0] = code + " " + message;
                    }
                }));
        return result[0];
    }

    @Test
    public void streamAdViewAnswersItsBridgeAndPostsEventsAndDownloadStatusToTheScript() throws Exception {
        List<String> clicks = new ArrayList<>();
        StreamHelper helper = new StreamHelper();
        StreamAdView view = new StreamAdView(app, new AdInfo("aid-5", "stream-tpl"), helper) {
            @Override
            public String getActionButtonText() {
                return "Install";
            }

            @Override
            public void onAdClick(float downX, float downY, int clickArea, JSONObject params) {
                clicks.add(downX + "," + downY + "," + clickArea + "," + params.optDouble("width"));
            }
        };
        idleUntil(() -> view.getChildCount() == 1);
        DKMosaicEngine engine = helper.engine.get();
        assertEquals("stream-tpl", engine.getViewParams().get("PKTID"));
        assertEquals("2", engine.getViewParams().get("PKAT"));

        assertEquals(Collections.emptyMap(), invoke(engine, "StreamAd", "clickAd",
                "{\"downX\":3,\"downY\":4,\"clickArea\":2,\"width\":100}"));
        assertEquals(List.of("3.0,4.0,2,100.0"), clicks);
        assertEquals(Map.of("text", "Install"), invoke(engine, "StreamAd", "getActionButtonText", null));

        view.updateDownloadStatus(1, 0.25f, "25%");
        view.updateDownloadStatus(2, 0.5f, "50%");
        List<String> calls = engine.getJsEngine().getGlobalFunctionCalls();
        assertTrue(calls.isEmpty());
        invoke(engine, "AdCommon", "onRenderFinish", null);
        shadowOf(Looper.getMainLooper()).idle();
        view.postViewEvent("exposure", 1);
        view.reset();
        view.updateDownloadStatus(3, 1f, "open");
        assertEquals(List.of("updateDownloadStatus[2, 0.5, 50%]", "onViewEvent[exposure, [1]]", "onViewResetnull",
                "updateDownloadStatus[3, 1.0, open]"), calls);

        view.destroy();
        assertEquals(0, view.getChildCount());
        view.reset();
        assertEquals(4, calls.size());
    }

    /** An engine handed over after the view was destroyed is destroyed and renders nothing. */
    @Test
    public void engineArrivingAfterDestroyIsDestroyedAndRendersNothing() throws Exception {
        DWEventCenter.INSTANCE.addEventListener(recorder);
        AtomicReference<Runnable> handOver = new AtomicReference<>();
        AtomicBoolean delivered = new AtomicBoolean();
        StreamHelper helper = new StreamHelper() {
            @Override
            public void getMosaicEngine(MosaicEngineGetter getter, int timeout) {
                handOver.set(() -> super.getMosaicEngine((e, code) -> {
                    getter.onEngineGet(e, code);
                    delivered.set(true);
                }, timeout));
            }
        };
        StreamAdView view = new StreamAdView(app, new AdInfo("aid-9", "stream-tpl"), helper);
        view.destroy();
        handOver.get().run();
        idleUntil(delivered::get);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, view.getChildCount());
        assertTrue(helper.engine.get().isDestroyed());
        assertFalse(events.toString(), events.stream().anyMatch(e -> e.startsWith("onViewCreateSuccess")));
    }

    @Test
    public void xjPageViewWaitsForThePreviousEngineToBeDestroyed() throws Exception {
        DWEventCenter.INSTANCE.addEventListener(recorder);
        AdInfo ad = new AdInfo("aid-6", "xj-tpl");
        XJPageView first = new XJPageView(app, ad, null, null, null);
        idleUntil(() -> first.getChildCount() == 1);

        XJPageView second = new XJPageView(app, ad, null, null, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, second.getChildCount());
        first.destroyEngine();
        idleUntil(() -> second.getChildCount() == 1);
        assertEquals(2, Collections.frequency(events, "onViewCreateSuccess:ad-dynamic-canvas"));

        DWConfig.INSTANCE.setDestroyDelay(200);
        XJPageView third = new XJPageView(app, ad, null, null, null);
        idleUntil(() -> events.contains("onViewRenderTimeout:ad-dynamic-canvas"));
        assertEquals(0, third.getChildCount());
        second.destroyEngine();
    }

    @Test
    public void xjPageViewWhoseEngineFailedDoesNotHoldUpTheNextOne() throws Exception {
        DWEventCenter.INSTANCE.addEventListener(recorder);
        DWConfig.INSTANCE.setDestroyDelay(5000);
        AdInfo ad = new AdInfo("aid-8", "xj-tpl");
        DKEngine.setInitErrorCode(-9);
        try {
            XJPageView failed = new XJPageView(app, ad, null, null, null);
            idleUntil(() -> events.contains("onEngineNotReady:ad-dynamic-canvas"));
            failed.destroyEngine();
        } finally {
            DKEngine.setInitErrorCode(0);
        }
        XJPageView next = new XJPageView(app, ad, null, null, null);
        idleUntil(() -> next.getChildCount() == 1);
        next.destroyEngine();
    }

    static class Dialog extends LandingPageDialog {
        int dismissed;

        Dialog(android.content.Context context) {
            super(context, new AdInfo("aid-7", "lp-tpl"), 100, null, null, null, true);
        }

        @Override
        public void onDismiss() {
            dismissed++;
        }
    }

    @Test
    public void landingPageDialogShowsOnTheDecorViewAndDismisses() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        int before = decor.getChildCount();
        Dialog dialog = new Dialog(activity);
        dialog.show();
        assertTrue(dialog.isShowing());
        View page = decor.getChildAt(before);
        assertTrue(page instanceof LandingPageDialog.TransmitLandingPageView);
        assertEquals(100, page.getPaddingBottom());
        idleUntil(() -> ((ViewGroup) page).getChildCount() == 1);

        dialog.dismiss();
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(page.getParent());
        assertFalse(dialog.isShowing());
        assertEquals(1, dialog.dismissed);
    }

    @Test
    public void landingPageDialogWithoutAnActivityUsesTheWindowManager() throws Exception {
        Dialog dialog = new Dialog(app);
        dialog.show();
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        View page = windows.get(windows.size() - 1);
        assertTrue(page instanceof LandingPageDialog.TransmitLandingPageView);
        assertEquals(100, page.getPaddingBottom());

        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(WindowManagerGlobal.getInstance().getWindowViews().contains(page));
        assertEquals(1, dialog.dismissed);
    }
}
