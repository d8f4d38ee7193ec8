package com.qq.e.comm.plugin.base.ad.clickcomponent.chain.node;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.util.Pair;

import com.qq.e.comm.managers.setting.GlobalSetting;
import com.qq.e.comm.plugin.base.ad.clickcomponent.ClickHandler;
import com.qq.e.comm.plugin.base.ad.clickcomponent.ClickInfo;
import com.qq.e.comm.plugin.base.ad.clickcomponent.chain.AbsJumpNode;
import com.qq.e.comm.plugin.config.ConfigCenter;
import com.qq.e.comm.plugin.stat.StatTracer;
import com.qq.e.comm.plugin.util.SystemWindowChecker;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DirectLauncherNodeTest {
    private static final String TARGET = "com.example.target";
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowApplication shadowApp = shadowOf(app);
    private final List<String> jumps = new ArrayList<>();
    private final List<String> hostCalls = new ArrayList<>();
    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    /** The host's router: an activity that the launch goes through. */
    public static class RouterActivity extends Activity {
    }

    @Before
    public void setUp() {
        StatTracer.getTrackedEvents().clear();
    }

    @After
    public void tearDown() {
        GlobalSetting.setLandingPageRouterClass(null);
        ConfigCenter.put("systemWindowCheckerEnable", null);
        SystemWindowChecker.setScriptedResult(4);
        worker.shutdownNow();
    }

    /** Installs the target app with a launcher activity, and one that opens its schema when withSchema. */
    private void installTarget(boolean withSchema) {
        PackageInfo info = new PackageInfo();
        info.packageName = TARGET;
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(TARGET, TARGET + ".Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
        if (withSchema) {
            ComponentName deepLink = new ComponentName(TARGET, TARGET + ".DeepLink");
            IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
            view.addCategory(Intent.CATEGORY_DEFAULT);
            view.addDataScheme("targetapp");
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(deepLink);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(deepLink, view);
        }
    }

    private ClickInfo click(String adJson) throws Exception {
        return new ClickInfo(new JSONObject(adJson), new ClickHandler() {
            @Override
            public Context getContext() {
                return app;
            }

            @Override
            public void fireRealClickEvent() {
                hostCalls.add("realClick");
            }

            @Override
            public void notifySystemWindowShow() {
                hostCalls.add("systemWindowShow");
            }
        });
    }

    private static String ad(String extra) {
        return "{\"cl\":\"click-1\",\"schema_url\":\"targetapp://item/7\",\"app_info\":{\"package_name\":\"" + TARGET
                + "\"}" + extra + "}";
    }

    /** Runs the node off the main thread, as the click chain does, and returns where the chain went. */
    private Future<?> process(ClickInfo info) {
        return worker.submit(() -> new DirectLauncherNode(info).process(new AbsJumpNode.JumpCallback() {
            @Override
            public void onJumpOut(AbsJumpNode node) {
                jumps.add("out");
            }

            @Override
            public void onJumpNext(AbsJumpNode node) {
                jumps.add("next");
            }

            @Override
            public void onJumpC2s(AbsJumpNode node) {
                jumps.add("c2s");
            }

            @Override
            public void onJumpH5(AbsJumpNode node, String landingPageUrl) {
                jumps.add("h5 " + landingPageUrl);
            }
        }));
    }

    @Test
    public void appNotInstalledPassesToTheNextNode() throws Exception {
        assertEquals(2, new DirectLauncherNode(click(ad(""))).handle(null));
        process(click(ad(""))).get(5, TimeUnit.SECONDS);
        assertEquals(List.of("next"), jumps);
        assertNull(shadowApp.getNextStartedActivity());
    }

    @Test
    public void installedAppOpensByItsSchema() throws Exception {
        installTarget(true);
        process(click(ad(""))).get(5, TimeUnit.SECONDS);
        Intent started = shadowApp.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("targetapp://item/7", started.getDataString());
        assertEquals(TARGET, started.getPackage());
        assertEquals(List.of(4002001, 4002011), StatTracer.getTrackedEvents());
        assertEquals(List.of("next"), jumps);
    }

    @Test
    public void schemaNoAppAnswersFallsBackToThePackageLaunch() throws Exception {
        installTarget(false);
        process(click(ad(""))).get(5, TimeUnit.SECONDS);
        Intent started = shadowApp.getNextStartedActivity();
        assertEquals(new ComponentName(TARGET, TARGET + ".Main"), started.getComponent());
        assertEquals(List.of(4002001, 4002012, 4002021, 4002022), StatTracer.getTrackedEvents());

        jumps.clear();
        process(click(ad(",\"disable_package_launch\":true,\"c2s_fallback\":true"))).get(5, TimeUnit.SECONDS);
        assertEquals(List.of("c2s"), jumps);
    }

    @Test
    public void launchGoesThroughTheHostRouterActivity() throws Exception {
        installTarget(true);
        GlobalSetting.setLandingPageRouterClass(RouterActivity.class);
        Future<?> done = process(click(ad("")));
        Intent toRouter = awaitRouterIntent();
        Thread.sleep(200);
        ActivityController<RouterActivity> router = Robolectric.buildActivity(RouterActivity.class, toRouter).create();
        done.get(5, TimeUnit.SECONDS);
        assertEquals("targetapp://item/7", shadowApp.getNextStartedActivity().getDataString());
        assertEquals(List.of("next"), jumps);
        router.start().stop();
        assertTrue(router.get().isFinishing());
    }

    /** With a router set, a schema no app answers falls back to opening the app by its package. */
    @Test
    public void routerFallsBackToThePackageWhenTheSchemaCannotLaunch() throws Exception {
        installTarget(false);
        GlobalSetting.setLandingPageRouterClass(RouterActivity.class);
        Future<?> done = process(click(ad("")));
        Intent toRouter = awaitRouterIntent();
        Robolectric.buildActivity(RouterActivity.class, toRouter).create();
        done.get(5, TimeUnit.SECONDS);
        Intent started = shadowApp.getNextStartedActivity();
        assertEquals(new ComponentName(TARGET, TARGET + ".Main"), started == null ? null : started.getComponent());
        assertEquals(List.of(4002001, 4002012, 4002021, 4002022), StatTracer.getTrackedEvents());
    }

    /** Waits for the click to open the host router activity and returns that intent. */
    private Intent awaitRouterIntent() throws InterruptedException {
        Intent toRouter = null;
        for (int i = 0; i < 500 && toRouter == null; i++) {
            Thread.sleep(10);
            toRouter = shadowApp.getNextStartedActivity();
        }
        assertEquals(RouterActivity.class.getName(), toRouter.getComponent().getClassName());
        return toRouter;
    }

    @Test
    public void systemDialogJumpOutFallsBackToTheH5Page() throws Exception {
        installTarget(true);
        ConfigCenter.put("systemWindowCheckerEnable", 1);
        SystemWindowChecker.setScriptedResult(3);
        String h5Ad = ad(",\"deeplink_fallback_h5\":true");
        List<JSONObject> dialogResults = new ArrayList<>();
        ClickInfo info = click(h5Ad);
        info.setDestUrlFetcher(clickInfo -> Pair.create("click-1", "http://127.0.0.1/landing/7"));
        info.setJumpOutCallback(dialogResults::add);
        process(info).get(5, TimeUnit.SECONDS);
        assertEquals(List.of("h5 http://127.0.0.1/landing/7"), jumps);
        assertEquals(List.of("systemWindowShow"), hostCalls);
        assertEquals(3, dialogResults.get(dialogResults.size() - 1).getInt("launchAppDialogResult"));

        ClickInfo reward = click(h5Ad);
        reward.setDestUrlFetcher(clickInfo -> null);
        reward.setRewardLandingPageUrl("http://127.0.0.1/reward/7");
        process(reward).get(5, TimeUnit.SECONDS);
        assertEquals("h5 http://127.0.0.1/reward/7", jumps.get(1));

        SystemWindowChecker.setScriptedResult(2);
        process(click(h5Ad)).get(5, TimeUnit.SECONDS);
        assertEquals("next", jumps.get(2));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
