package com.tencent.ams.dynamicwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tencent.ams.dsdk.utils.DynamicUtils;
import com.tencent.ams.dynamicwidget.data.AdInfo;
import com.tencent.ams.dynamicwidget.data.TemplateItem;
import com.tencent.ams.dynamicwidget.http.HttpRequest;
import com.tencent.ams.dynamicwidget.http.RequestError;
import com.tencent.ams.dynamicwidget.http.RequestHandler;
import com.tencent.ams.dynamicwidget.xjpage.TemplateRequest;
import com.tencent.ams.dynamicwidget.xjpage.TemplateResponse;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class TemplateRequestTest {
    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        server.start();
        DynamicUtils.setContext(RuntimeEnvironment.getApplication());
        DWConfig.INSTANCE.setReqHost("http://127.0.0.1:" + server.getPort());
    }

    @After
    public void tearDown() throws Exception {
        DWConfig.INSTANCE.setReqHost(null);
        DWConfig.INSTANCE.setUserInfo(null, null, null);
        server.shutdown();
    }

    /** What reaches the handler: the response on success, else the RequestError. */
    private static Object request(TemplateRequest request) throws Exception {
        CompletableFuture<Object> result = new CompletableFuture<>();
        request.requestAsync(new RequestHandler<TemplateResponse>() {
            @Override
            public void onRequestStart(HttpRequest<TemplateResponse> r) {
            }

            @Override
            public void onRequestFinish(HttpRequest<TemplateResponse> r, TemplateResponse response) {
                result.complete(response);
            }

            @Override
            public void onRequestFailed(HttpRequest<TemplateResponse> r, RequestError error) {
                result.complete(error);
            }
        });
        return result.get(10, TimeUnit.SECONDS);
    }

    @Test
    public void postsTheAdsTemplatesAndParsesTheTemplateList() throws Exception {
        DWConfig.INSTANCE.setUserInfo("wx-9", null, "imei-9");
        server.enqueue(new MockResponse().setBody("{\"ret\":0,\"template_info\":{\"template_list\":["
                + "{\"template_id\":\"card-7\",\"template_version\":\"12\",\"mosaic_dsl_url\":\"http://127.0.0.1/c7\","
                + "\"mosaic_dsl_md5\":\"ab12\",\"code\":3},\"not an item\"]}}"));
        List<AdInfo> ads = Arrays.asList(new AdInfo("aid-1", "card-7"), new AdInfo("aid-2", "card-8"));

        TemplateResponse response = (TemplateResponse) request(new TemplateRequest(ads, "5.1"));

        RecordedRequest recorded = server.takeRequest();
        assertEquals("POST", recorded.getMethod());
        assertEquals("/picasso/preload/template_list", recorded.getPath());
        JSONObject body = new JSONObject(recorded.getBody().readUtf8());
        assertEquals("card-8", body.getJSONObject("template_info").getJSONArray("template_list")
                .getJSONObject(1).getString("template_id"));
        assertEquals("aid-2", body.getJSONObject("template_info").getJSONArray("template_list")
                .getJSONObject(1).getString("aid"));
        JSONObject device = body.getJSONObject("device_info");
        assertEquals(2, device.getInt("os_type"));
        assertEquals("imei-9", device.getString("imei"));
        assertEquals("5.1", device.getJSONObject("app_info").getJSONObject("version_info").getString("js_bundle_version"));
        assertEquals("com.tencent.pocket", device.getJSONObject("app_info").getString("app_pkg_name"));
        assertEquals("wx-9", body.getJSONObject("user_info").getString("wx_openid"));
        assertFalse(body.getJSONObject("user_info").has("qq_openid"));

        assertEquals(1, response.getTemplateList().size());
        TemplateItem item = response.getTemplateList().get(0);
        assertEquals(new TemplateItem("card-7", "12", "http://127.0.0.1/c7", "ab12", 3), item);
    }

    @Test
    public void errorRetAndNoAnswerReachOnRequestFailed() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"ret\":1003,\"msg\":\"no template\"}"));
        RequestError error = (RequestError) request(new TemplateRequest(null, null));
        assertEquals(2, error.getCode());
        assertEquals(1003, error.getRet());
        assertEquals("no template", error.getMsg());
        assertFalse(new JSONObject(server.takeRequest().getBody().readUtf8()).has("template_info"));

        server.shutdown();
        error = (RequestError) request(new TemplateRequest(null, null));
        assertEquals(1, error.getCode());
        assertNull(error.getMsg());
    }

    @Test
    public void testEnvironmentWinsOverTheCustomHost() {
        DWConfig.INSTANCE.setReqTestEnv(true);
        try {
            assertTrue(new TemplateRequest(null, null).url().startsWith("https://ttc.gdt.qq.com/"));
        } finally {
            DWConfig.INSTANCE.setReqTestEnv(false);
        }
    }
}
