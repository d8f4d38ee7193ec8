package com.syrotro.gcloud.msdk.popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.syrotro.gcloud.msdk.popup.base.MSDKDialogFragment;
import com.syrotro.gcloud.msdk.popup.base.MSDKPopupLoginState;
import com.syrotro.gcloud.msdk.popup.utils.FileUtils;
import com.syrotro.gcloud.msdk.popup.utils.MSDKCryptUtils;
import com.syrotro.gcloud.msdk.popup.utils.Md5;
import com.syrotro.gcloud.msdk.popup.utils.ResUtils;
import com.syrotro.gcloud.msdk.popup.utils.TimeUtils;
import com.syrotro.gcloud.msdk.popup.webview.MSDKWebLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class MSDKPopupTest {
    private static final int LAUNCH = 1;
    private static final int BEFORE_PLATFORM_LOGIN = 2;
    private static final String VERSION_PARAM = "version=1.0.0.367";

    private final Application app = RuntimeEnvironment.getApplication();
    private final BlockingQueue<String> results = new LinkedBlockingQueue<>();
    private final IMSDKPopupWindowCallback callback = (action, message) -> results.add(action + " " + message);
    private Activity activity;
    private MockWebServer server;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        if (server != null) {
            server.shutdown();
        }
        // the shared dialog of a test that stopped early, and the server's clock, are not the next test's
        MSDKDialogFragment.getInstance().dismiss();
        TimeUtils.initStart();
        TimeUtils.initEnd(System.currentTimeMillis());
    }

    /** Runs the main looper until the condition holds; the popups wait for the player on their own thread. */
    public static void idleUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The named view of the popup dialog on screen, once it shows. */
    public static View shownView(Context context, String name) {
        int id = ResUtils.getId(context, name);
        View[] found = new View[1];
        idleUntil(name, () -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            found[0] = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(id);
            return found[0] != null && found[0].isShown();
        });
        return found[0];
    }

    /** The popup run's result, once its dialog has closed. */
    private String result() throws InterruptedException {
        String[] result = new String[1];
        idleUntil("popup result", () -> (result[0] = results.poll()) != null);
        idleUntil("dialog closed", () -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        return result[0];
    }

    private void show(int sceneType) {
        MSDKPopup.init(activity);
        assertTrue(MSDKPopup.havePopupWindow(activity, sceneType));
        MSDKPopup.showDialogs(activity, sceneType, callback);
    }

    private void clearShownOnce() {
        app.getSharedPreferences("MSDKPopupFrequencyOnce", Context.MODE_PRIVATE).edit().clear().commit();
    }

    @Test
    public void launchNoticeFromTheLocalConfigMapsEachButtonAndShowsOnce() throws Exception {
        show(LAUNCH);
        TextView html = (TextView) shownView(activity, "msdkpopup_richtext_dialog_html_view");
        String text = html.getText().toString();
        assertTrue(text, text.startsWith("Announcement") && text.contains("Server maintenance is planned"));
        Spanned spanned = (Spanned) html.getText();
        int start = text.indexOf("Server maintenance");
        assertEquals(1, spanned.getSpans(start, start + 1, AbsoluteSizeSpan.class).length);
        shownView(activity, "msdkpopup_richtext_dialog_confirm").performClick();
        assertEquals("COMMIT confirm", result());
        // shown once: not again, nor after a new start
        assertFalse(MSDKPopup.havePopupWindow(activity, LAUNCH));
        MSDKPopup.init(activity);
        assertFalse(MSDKPopup.havePopupWindow(activity, LAUNCH));

        String[][] buttons = {{"msdkpopup_richtext_dialog_cancel", "COMMIT cancel"}, {"msdkpopup_richtext_dialog_close", "SKIP "}};
        for (String[] button : buttons) {
            clearShownOnce();
            show(LAUNCH);
            shownView(activity, button[0]).performClick();
            assertEquals(button[1], result());
            assertFalse(MSDKPopup.havePopupWindow(activity, LAUNCH));
        }
    }

    @Test
    public void webNoticeLoadsItsPageAndAnswersThePagesActions() throws Exception {
        show(BEFORE_PLATFORM_LOGIN);
        ViewGroup container = (ViewGroup) shownView(activity, "msdkpopup_webview_dialog_container");
        WebView webView = (WebView) container.getChildAt(0);
        String page = new String(FileUtils.readAssets(app, "popup/MSDKLoginNotice.html"), StandardCharsets.UTF_8);
        assertEquals(page, shadowOf(webView).getLastLoadDataWithBaseURL().data);
        // may not be skipped: back shows, close does not
        assertTrue(shownView(activity, "msdkpopup_webview_dialog_back").isShown());
        assertFalse(activity.isFinishing());
        // a link to an app that is not installed is taken as handled, without a crash
        shadowOf(app).checkActivities(true);
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "intent://x#Intent;scheme=foo;package=com.absent;end"));
        shadowOf(app).checkActivities(false);
        shadowOf(webView).getWebChromeClient().onJsPrompt(webView, "", "{\"action\":\"skip\",\"msg\":\"read\"}", "", null);
        assertEquals("SKIP read", result());

        // shown always: again, and the page's own confirm is a commit
        show(BEFORE_PLATFORM_LOGIN);
        container = (ViewGroup) shownView(activity, "msdkpopup_webview_dialog_container");
        WebView again = (WebView) container.getChildAt(0);
        webViewOf(again).onConfirm("yes");
        assertEquals("COMMIT {\"action\":\"confirm\",\"msg\":\"yes\"}", result());
        assertTrue(MSDKPopup.havePopupWindow(activity, BEFORE_PLATFORM_LOGIN));
    }

    /** The page's bridge object, as the page reaches it under __wxOpenSdk. */
    private static MSDKWebLayout webViewOf(WebView webView) {
        return (MSDKWebLayout) shadowOf(webView).getJavascriptInterface("__wxOpenSdk");
    }

    private MockWebServer startServer(Dispatcher dispatcher) throws Exception {
        server = new MockWebServer();
        server.setDispatcher(dispatcher);
        server.start();
        return server;
    }

    private String host() {
        return "http://" + server.getHostName() + ":" + server.getPort();
    }

    private static MockResponse json(Object body) {
        return new MockResponse().setBody(body.toString());
    }

    private String signedParams(String path, String body, String key) {
        String installId = MSDKPopupLoginState.getInstance().getInstallId();
        assertEquals(36, installId.length());
        String params = "game_id=12&install_id=" + installId + "&os=1&" + VERSION_PARAM;
        return path + "?" + params + "&sig=" + Md5.md5(path + "?" + params + body + key);
    }

    @Test
    public void remoteConfigIsSignedCachedEncryptedAndUsedNextTime() throws Exception {
        String notice = "<p>Remote <b>event</b> notice</p>";
        String[] infoReply = {null};
        startServer(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().startsWith("/notice.html")) {
                    return new MockResponse().setBody(notice);
                }
                return infoReply[0] == null ? new MockResponse().setResponseCode(500) : new MockResponse().setBody(infoReply[0]);
            }
        });
        JSONObject remote = new JSONObject().put("pop_id", 7).put("scene_type", 3).put("scene", "remote_notice")
                .put("pop_type", 1).put("content_type", 1).put("uri", host() + "/notice.html").put("sig", Md5.md5(notice))
                .put("pop_freq", 2).put("publish_time", 1700000001);
        infoReply[0] = new JSONObject().put("code", 0).put("server_time", System.currentTimeMillis() / 1000)
                .put("popups", new JSONArray().put(remote)).toString();

        MSDKPopup.init(app);
        assertFalse(MSDKPopup.havePopupWindow(app, 3));
        MSDKPopup.requestRemoteConfig(host(), "12", "testkey");
        idleUntil("remote config", () -> MSDKPopup.havePopupWindow(app, 3));
        assertEquals(signedParams("/popup/get_info", "", "testkey"), server.takeRequest().getPath());
        assertEquals("/notice.html", server.takeRequest().getPath());

        File cache = new File(app.getFilesDir(), "popup/MSDKPopup.config");
        String stored = new String(FileUtils.read(cache), StandardCharsets.UTF_8);
        assertFalse(stored.contains("remote_notice"));
        String config = MSDKCryptUtils.decrypt(app, stored);
        assertTrue(config.contains("remote_notice"));

        // a failing server, then one that does not answer JSON: the cache stays and is used
        for (String reply : Arrays.asList(null, "not json")) {
            infoReply[0] = reply;
            int before = server.getRequestCount();
            MSDKPopup.init(app);
            MSDKPopup.requestRemoteConfig(host(), "12", "testkey");
            idleUntil("requests", () -> server.getRequestCount() == before + (reply == null ? 3 : 1));
            Thread.sleep(100);
            assertEquals(config, MSDKCryptUtils.decrypt(app, FileUtils.read(cache)));
        }
        MSDKPopup.init(activity);
        assertTrue(MSDKPopup.havePopupWindow(activity, LAUNCH));
        MSDKPopup.showDialogs(activity, 3, callback);
        TextView html = (TextView) shownView(activity, "msdkpopup_richtext_dialog_html_view");
        assertEquals("Remote event notice", html.getText().toString().trim());
        shownView(activity, "msdkpopup_richtext_dialog_close").performClick();
        assertEquals("SKIP ", result());
    }

    @Test
    public void conditionalPopupAsksItsCheckUrlAndReportsTheAnswer() throws Exception {
        BlockingQueue<RecordedRequest> reports = new LinkedBlockingQueue<>();
        int[] needPopup = {1};
        startServer(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                try {
                    if (request.getPath().startsWith("/check")) {
                        return json(new JSONObject().put("code", 0).put("need_popup", needPopup[0]).put("extra", new JSONObject()));
                    }
                    reports.add(request);
                    return json(new JSONObject().put("code", 0).put("msg", "ok"));
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }
        });
        JSONObject event = richTextNotice(4).put("pop_id", 9).put("scene", "event").put("pop_type", 2).put("pop_freq", 3)
                .put("check_url", host() + "/check").put("report_url", host() + "/report");
        String cached = new JSONObject().put("popups", new JSONArray().put(event)).toString();
        FileUtils.write(new File(app.getFilesDir(), "popup/MSDKPopup.config").getPath(), MSDKCryptUtils.encrypt(app, cached).getBytes());
        MSDKPopup.init(activity);
        MSDKPopup.requestRemoteConfig("", "12", "eventkey");

        show(4);
        shownView(activity, "msdkpopup_richtext_dialog_confirm").performClick();
        assertEquals("COMMIT confirm", result());
        RecordedRequest check = server.takeRequest();
        String checkBody = check.getBody().readUtf8();
        assertEquals(signedParams("/check", checkBody, "eventkey"), check.getPath());
        assertEquals("POST", check.getMethod());
        assertEquals("event", new JSONObject(checkBody).getString("scene"));
        assertEquals(9, new JSONObject(checkBody).getInt("pop_id"));
        RecordedRequest report = reports.poll(10, TimeUnit.SECONDS);
        String reportBody = report.getBody().readUtf8();
        assertEquals(signedParams("/report", reportBody, "eventkey"), report.getPath());
        assertEquals("confirm", new JSONObject(reportBody).getString("data"));

        // the server says no: nothing shows, the caller hears why
        needPopup[0] = 0;
        MSDKPopup.showDialogs(activity, 4, callback);
        String refused = result();
        assertTrue(refused, refused.startsWith("ERROR should not show this conditional dialog"));
    }

    private JSONObject richTextNotice(int sceneType) throws Exception {
        String asset = "popup/MSDKLaunchNotice.html";
        return new JSONObject().put("pop_id", sceneType).put("scene_type", sceneType).put("scene", "notice" + sceneType)
                .put("pop_type", 1).put("content_type", 1).put("uri", asset)
                .put("sig", Md5.md5(new String(FileUtils.readAssets(app, asset)))).put("pop_freq", 2);
    }

    @Test
    public void timeWindowFollowsTheServersClockAndChannelsFilter() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        JSONObject expired = richTextNotice(3).put("expire_time", now - 60);
        JSONObject otherChannel = richTextNotice(4).put("valid_platform", "5,6");
        String cached = new JSONObject().put("popups", new JSONArray().put(expired).put(otherChannel)).toString();
        FileUtils.write(new File(app.getFilesDir(), "popup/MSDKPopup.config").getPath(), MSDKCryptUtils.encrypt(app, cached).getBytes());
        MSDKPopup.init(app);
        assertFalse(MSDKPopup.havePopupWindow(app, 3));
        assertFalse(MSDKPopup.havePopupWindow(app, 4));
        MSDKPopupLoginState.getInstance().channelID = 6;
        try {
            assertTrue(MSDKPopup.havePopupWindow(app, 4));
        } finally {
            MSDKPopupLoginState.getInstance().channelID = 0;
        }

        // starts tomorrow by this device's clock, but the server says tomorrow is here
        JSONObject tomorrow = richTextNotice(5).put("valid_time", now + 86400);
        startServer(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                try {
                    return json(new JSONObject().put("code", 0).put("server_time", now + 2 * 86400)
                            .put("popups", new JSONArray().put(tomorrow)));
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }
        });
        MSDKPopup.requestRemoteConfig(host(), "12", "testkey");
        idleUntil("server clock", () -> MSDKPopup.havePopupWindow(app, 5));
    }

    @Test
    public void cryptRoundTripsAndRefusesWhatItDidNotWrite() {
        String text = "{\"popups\":[]} – 公告";
        String encrypted = MSDKCryptUtils.encrypt(app, text);
        assertFalse(encrypted.contains("popups"));
        assertEquals(text, MSDKCryptUtils.decrypt(app, encrypted));
        assertNotEquals(encrypted, MSDKCryptUtils.encrypt(app, text));
        assertEquals("", MSDKCryptUtils.decrypt(app, "9" + encrypted.substring(1)));
        assertEquals("", MSDKCryptUtils.decrypt(app, encrypted.substring(0, encrypted.length() - 8)));
    }
}
