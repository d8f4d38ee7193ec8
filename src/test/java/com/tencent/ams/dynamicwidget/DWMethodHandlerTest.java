package com.tencent.ams.dynamicwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.tencent.ams.dsdk.core.mosaic.DKMosaicEngine;
import com.tencent.ams.dsdk.event.DKMethodHandler;
import com.tencent.ams.dsdk.utils.DynamicUtils;
import com.tencent.ams.dynamicwidget.data.AdInfo;
import com.tencent.ams.fusion.utils.Md5Util;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class DWMethodHandlerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final MockWebServer server = new MockWebServer();
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());
    private final DKMosaicEngine engine = new DKMosaicEngine();

    @Before
    public void setUp() throws Exception {
        server.start();
        DWConfig.INSTANCE.setReqHost("http://127.0.0.1:" + server.getPort());
        DynamicUtils.setContext(app);
        DynamicViewEvent listener = (DynamicViewEvent) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {DynamicViewEvent.class}, (proxy, method, args) -> {
                    events.add(method.getName() + ":" + args[0] + "/" + ((AdInfo) args[1]).getAid());
                    return null;
                });
        engine.registerMethodHandler(new DWMethodHandler("card-module", new AdInfo("aid-3", "tpl-3"), listener,
                () -> {
                    events.add("renderFinish lambda");
                    return null;
                }, area -> {
                    events.add("exposure " + area);
                    return null;
                }));
    }

    @After
    public void tearDown() throws Exception {
        DWConfig.INSTANCE.setReqHost(null);
        DWConfig.INSTANCE.setOutConfigGetter(null);
        DWConfig.INSTANCE.setAppConfigGetter(null);
        server.shutdown();
    }

    /** A script call to the "AdCommon" module: the result, or "fail code message". */
    private Object call(String method, String params) throws Exception {
        CompletableFuture<Object> result = new CompletableFuture<>();
        boolean handled = engine.invokeMethod("AdCommon", method, params == null ? null : new JSONObject(params),
                new DKMethodHandler.Callback() {
                    @Override
                    public void onResult(Object value) {
                        result.complete(value);
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        result.complete("fail " + code + " " + message);
                    }
                });
        assertTrue(method, handled);
        return result.get(10, TimeUnit.SECONDS);
    }

    @Test
    public void getConfigAnswersTheHostValueOrTheScriptDefault() throws Exception {
        assertEquals(Collections.singletonMap("value", 5), call("getConfig", "{\"path\":\"a.b\",\"defaultValue\":5}"));
        DWConfig.INSTANCE.setOutConfigGetter((path, returnType, defaultValue) -> "a.b".equals(path) ? "on" : null);
        assertEquals(Collections.singletonMap("value", "on"), call("getConfig", "{\"path\":\"a.b\",\"defaultValue\":5}"));
        assertEquals(Collections.singletonMap("value", 7), call("getConfig", "{\"path\":\"x\",\"defaultValue\":7}"));
        assertEquals("fail -1 params error method: getConfig", call("getConfig", null));
    }

    @Test
    public void getAppConfigPassesTheStringKeys() throws Exception {
        List<String> asked = new ArrayList<>();
        DWConfig.INSTANCE.setAppConfigGetter(keys -> {
            Collections.addAll(asked, keys);
            Map<String, Object> values = new HashMap<>();
            values.put("theme", "night");
            return values;
        });
        assertEquals(Collections.singletonMap("theme", "night"), call("getAppConfig", "{\"keys\":[\"theme\",3,\"lang\"]}"));
        assertEquals(List.of("theme", "lang"), asked);
        assertEquals("fail -1 keys is empty method: getAppConfig", call("getAppConfig", "{\"keys\":[]}"));
        DWConfig.INSTANCE.setAppConfigGetter(null);
        assertEquals("fail -1 value is null, method: getAppConfig", call("getAppConfig", "{\"keys\":[\"theme\"]}"));
    }

    @Test
    public void getTemplateWithInfoReadsATemplateOnDisk() throws Exception {
        File template = new File(app.getFilesDir(), "ad-dynamic-canvas/xijing-mosaic/tpl-disk");
        template.getParentFile().mkdirs();
        Files.write(template.toPath(), "Mosaic.render('disk')".getBytes());
        assertEquals("Mosaic.render('disk')", call("getTemplateWithInfo",
                "{\"templateId\":\"tpl-disk\",\"aid\":\"9\",\"bundleId\":\"ad-dynamic-canvas\"}"));
        assertEquals("fail -3 not find local template and disable realtime load", call("getTemplateWithInfo",
                "{\"templateId\":\"tpl-none\",\"aid\":\"9\",\"bundleId\":\"ad-dynamic-canvas\"}"));
        assertFalse(engine.invokeMethod("AdCommon", "getTemplateWithInfo",
                new JSONObject("{\"templateId\":\"t\",\"aid\":\"9\",\"bundleId\":\"other-bundle\"}"), null));
    }

    @Test
    public void getTemplateWithInfoDownloadsAMissingTemplate() throws Exception {
        String content = "Mosaic.render('landing')";
        server.enqueue(new MockResponse().setBody("{\"ret\":0,\"template_info\":{\"template_list\":[{\"template_id\":"
                + "\"lp-1\",\"mosaic_dsl_url\":\"" + server.url("/dsl/lp-1") + "\",\"mosaic_dsl_md5\":\""
                + Md5Util.encode(content) + "\"}]}}"));
        server.enqueue(new MockResponse().setBody(content));
        assertEquals(content, call("getTemplateWithInfo", "{\"templateId\":\"lp-1\",\"aid\":\"4\","
                + "\"bundleId\":\"landing-page-mosaic\",\"enableRealtimeDownloadWhenNotCache\":true}"));
        assertTrue(new File(app.getFilesDir(), "ad-dynamic-canvas/landing-page-mosaic/lp-1").isFile());
        assertEquals("/picasso/preload/template_list", server.takeRequest().getPath());
        assertEquals("/dsl/lp-1", server.takeRequest().getPath());
    }

    @Test
    public void realtimeDownloadFailuresGiveTheirCodes() throws Exception {
        String realtime = "\"bundleId\":\"landing-page-mosaic\",\"enableRealtimeDownloadWhenNotCache\":true";
        String list = "{\"ret\":0,\"template_info\":{\"template_list\":[{\"template_id\":\"lp-2\",\"mosaic_dsl_url\":\""
                + server.url("/dsl/lp-2") + "\",\"mosaic_dsl_md5\":\"0000\"}]}}";
        // the template's md5 does not match
        server.enqueue(new MockResponse().setBody(list));
        server.enqueue(new MockResponse().setBody("tampered"));
        assertEquals("fail -32 load template failed",
                call("getTemplateWithInfo", "{\"templateId\":\"lp-2\",\"aid\":\"4\"," + realtime + "}"));
        // the list does not come in time
        server.enqueue(new MockResponse().setBody(list).setHeadersDelay(3, TimeUnit.SECONDS));
        assertEquals("fail -31 load config failed",
                call("getTemplateWithInfo", "{\"templateId\":\"lp-2\",\"aid\":\"4\",\"timeout\":300," + realtime + "}"));
        // the list comes, the template does not
        server.enqueue(new MockResponse().setBody(list));
        server.enqueue(new MockResponse().setBody("x").setHeadersDelay(3, TimeUnit.SECONDS));
        assertEquals("fail -33 load template timeout",
                call("getTemplateWithInfo", "{\"templateId\":\"lp-2\",\"aid\":\"4\",\"timeout\":1000," + realtime + "}"));
    }

    @Test
    public void renderEventsReachTheViewAndTheLambdas() throws Exception {
        assertEquals(null, call("onRenderFinish", null));
        assertEquals(null, call("onViewWillShow", null));
        assertEquals(null, call("onOriginalExposure", "{\"exposureArea\":42}"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("renderFinish lambda", "onViewRenderFinish:card-module/aid-3",
                "onViewWillShow:card-module/aid-3", "exposure 42"), events);
    }

    @Test
    public void eventCenterHandsEachEventToItsListenersUntilRemoved() {
        List<String> got = new ArrayList<>();
        DWEventCenter.EventListener listener = (DWEventCenter.EventListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {DWEventCenter.EventListener.class},
                (proxy, method, args) -> {
                    if (method.getDeclaringClass() == Object.class) {
                        return method.getName().equals("equals") ? proxy == args[0] : method.invoke(this, args);
                    }
                    got.add(method.getName() + ":" + args[0] + ":" + args[args.length - 1]);
                    return null;
                });
        DWEventCenter.INSTANCE.addEventListener(listener);
        DWEventCenter.INSTANCE.addEventListener(listener);
        DWEventCenter.INSTANCE.fireEngineInitFailed("m", 7);
        DWEventCenter.INSTANCE.fireTemplateConfigLoadFailed("m", null);
        DWEventCenter.INSTANCE.removeEventListener(listener);
        DWEventCenter.INSTANCE.fireEngineInitFailed("m", 8);
        assertEquals(List.of("onEngineInitFailed:m:7", "onTemplateConfigLoadFailed:m:null"), got);
    }
}
