package com.syrotro.gcloud.msdk.pelronix.webview;

import static com.syrotro.gcloud.msdk.pelronix.webview.WebViewGame.page;
import static com.syrotro.gcloud.msdk.pelronix.webview.WebViewGame.prompt;
import static com.syrotro.gcloud.msdk.pelronix.webview.WebViewGame.relay;
import static com.syrotro.gcloud.msdk.pelronix.webview.WebViewGame.systemView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.PermissionRequest;
import android.webkit.WebView.HitTestResult;
import android.widget.Button;
import android.widget.TextView;

import com.syrotro.gcloud.msdk.MSDKStaticState;
import com.syrotro.gcloud.msdk.api.webview.MSDKWebViewReqInfo;
import com.syrotro.gcloud.msdk.pelronix.base.WebViewUtils;
import com.syrotro.gcloud.msdk.pelronix.core.MSDKPlatform;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;

/**
 * The full-screen web view as the game opens it: WebViewManager.openUrl starts WebViewActivity,
 * which reports through WebViewIPCActivity to the game's WebViewCallback.
 */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
    private static final String PAGE = "http://127.0.0.1:8080/event.html";

    @Rule
    public final MSDKStaticState msdkState = new MSDKStaticState();
    private final WebViewGame game = new WebViewGame();
    private ActivityController<WebViewActivity> controller;

    @After
    public void endGame() {
        game.end();
    }

    private Intent openUrl(String url, String extraJson, WebViewConfiguration config) {
        MSDKWebViewReqInfo req = new MSDKWebViewReqInfo();
        req.url = url;
        req.screenType = WebViewManager.SCREEN_DIRECTION_LANDSCAPE;
        req.extraJson = extraJson;
        WebViewManager.getInstance().openUrl("seq-1", req, config);
        return shadowOf(game.activity).getNextStartedActivity();
    }

    /** Opens the page and runs its opened message through to the game. */
    private WebViewActivity open(String url, WebViewConfiguration config) {
        Intent intent = openUrl(url, "{\"MSDK_KEY_OBSERVER_ID\":7,\"WEBVIEW_LONG_CLICK_SAVE_PHOTO\":true}", config);
        controller = Robolectric.buildActivity(WebViewActivity.class, intent).setup();
        relay(controller.get());
        return controller.get();
    }

    private static View root(WebViewActivity activity) {
        return activity.findViewById(android.R.id.content);
    }

    @Test
    public void openUrlShowsThePageAndRelaysItsCallsBothWays() throws Exception {
        WebViewConfiguration config = new WebViewConfiguration();
        config.toolbarBackgroundColor = "#204060";
        config.msdkDeviceID = "device-9";
        Intent intent = openUrl(PAGE, "{\"MSDK_KEY_OBSERVER_ID\":7}", config);
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(PAGE, intent.getStringExtra(WebViewManager.EXTRA_KEY_URL));
        assertTrue(WebViewUtils.isRunning);

        controller = Robolectric.buildActivity(WebViewActivity.class, intent).setup();
        WebViewActivity activity = controller.get();
        relay(activity);
        assertEquals(Collections.singletonList("ipc 20 7  seq-1"), game.calls);
        assertEquals(PAGE, page(root(activity)).getLastLoadedUrl());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        assertEquals(0xFF204060, ((ColorDrawable) activity.findViewById(WebViewResID.titleBar).getBackground()).getColor());
        String userAgent = systemView(root(activity)).getSettings().getUserAgentString();
        assertTrue(userAgent, userAgent.endsWith(" mGameId/null MSDKdeviceId/device-9"));
        assertEquals(1, userAgent.split(" MSDK/").length - 1);

        android.webkit.WebView view = systemView(root(activity));
        shadowOf(view).getWebChromeClient().onReceivedTitle(view, "Summer event");
        assertEquals("Summer event", ((TextView) activity.findViewById(WebViewResID.webTitle)).getText().toString());

        String call = "{\"MsdkMethod\":\"jsCallNative\",\"score\":12}";
        assertEquals("null", prompt(root(activity), call));
        relay(activity);
        assertEquals("ipc 23 7 " + call + " seq-1", game.calls.get(1));

        WebViewManager.getInstance().callJS("seq-2", "{\"reward\":3}");
        controller.newIntent(shadowOf(game.activity).getNextStartedActivity());
        assertEquals("javascript:msdkCall('{\"reward\":3}')", page(root(activity)).getLastLoadedUrl());

        // An apostrophe in the game's message is escaped inside the quoted argument.
        WebViewManager.getInstance().callJS("seq-3", "{\"msg\":\"it's\"}");
        controller.newIntent(shadowOf(game.activity).getNextStartedActivity());
        assertEquals("javascript:msdkCall('{\"msg\":\"it\\'s\"}')", page(root(activity)).getLastLoadedUrl());
    }

    @Test
    public void toolBarNavigatesReloadsAndClosesThePage() {
        WebViewActivity activity = open(PAGE, new WebViewConfiguration());
        ShadowWebView page = page(root(activity));
        android.webkit.WebView view = systemView(root(activity));
        View back = activity.findViewById(WebViewResID.back);
        assertEquals(View.GONE, back.getVisibility());

        page.pushEntryToHistory(PAGE);
        page.pushEntryToHistory(PAGE + "#rules");
        shadowOf(view).getWebChromeClient().onProgressChanged(view, 100);
        assertEquals(View.VISIBLE, back.getVisibility());
        assertEquals(View.GONE, activity.findViewById(WebViewResID.backUnclickable).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(WebViewResID.refresh).getVisibility());
        assertEquals(View.GONE, activity.findViewById(WebViewResID.stop).getVisibility());

        back.performClick();
        shadowOf(view).getWebChromeClient().onProgressChanged(view, 100);
        View forward = activity.findViewById(WebViewResID.forward);
        assertEquals(View.VISIBLE, forward.getVisibility());
        forward.performClick();
        activity.findViewById(WebViewResID.refresh).performClick();
        assertEquals(1, page.getGoBackInvocations());
        assertEquals(1, page.getGoForwardInvocations());
        assertEquals(1, page.getReloadInvocations());

        activity.findViewById(WebViewResID.return_app).performClick();
        relay(activity);
        assertEquals("ipc 21 7  seq-1", game.calls.get(1));
        assertFalse(WebViewUtils.isRunning);
        assertTrue(activity.isFinishing());
        assertTrue(page.wasDestroyCalled());
    }

    @Test
    public void pageCallsForTheWebViewItselfAreDoneThere() {
        WebViewActivity activity = open(PAGE, new WebViewConfiguration());
        View root = activity.findViewById(WebViewResID.webview);
        String packageName = activity.getPackageName();
        assertEquals("true", prompt(root, "{\"MsdkMethod\":\"isAppInstall\",\"packageName\":\"" + packageName + "\"}"));
        assertEquals("false", prompt(root, "{\"MsdkMethod\":\"isAppInstall\",\"packageName\":\"com.example.none\"}"));
        assertNull("a prompt the page asks the user", prompt(root, "Your name?"));

        prompt(root, "{\"ITOPMethod\":\"setFullScreen\",\"isFullScreen\":true}");
        assertEquals(View.GONE, activity.findViewById(WebViewResID.toolbar).getVisibility());
        prompt(root, "{\"MsdkMethod\":\"setScreenOrientation\",\"screenOrientation\":2}");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, activity.getRequestedOrientation());
        prompt(root, "{\"MsdkMethod\":\"getNetworkType\",\"Callback\":\"onNet\"}");
        assertTrue(page(root).getLastLoadedUrl(), page(root).getLastLoadedUrl().matches("javascript:onNet\\('[0-3]'\\)"));

        // The page's camera requests wait for the user's answer in a dialog naming the page.
        android.webkit.WebView view = systemView(root);
        PageRequest camera = new PageRequest(), cameraAgain = new PageRequest();
        shadowOf(view).getWebChromeClient().onPermissionRequest(camera);
        assertEquals("", camera.answer);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(ask).getMessage().toString().contains("http://127.0.0.1:8080"));
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(view).getWebChromeClient().onPermissionRequest(cameraAgain);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("grant [" + PermissionRequest.RESOURCE_VIDEO_CAPTURE + "]", camera.answer);
        assertEquals("deny", cameraAgain.answer);

        prompt(root, "{\"MsdkMethod\":\"closeWebView\",\"Callback\":\"onClosed\"}");
        assertEquals("javascript:onClosed('')", page(root).getLastLoadedUrl());
        relay(activity);
        assertEquals(Arrays.asList("ipc 20 7  seq-1", "ipc 21 7  seq-1"), game.calls);
    }

    /** A page's request for the camera, recording how it was answered. */
    private static class PageRequest extends PermissionRequest {
        String answer = "";

        @Override
        public Uri getOrigin() {
            return Uri.parse("http://127.0.0.1:8080/");
        }

        @Override
        public String[] getResources() {
            return new String[]{RESOURCE_VIDEO_CAPTURE};
        }

        @Override
        public void grant(String[] resources) {
            answer = "grant " + Arrays.toString(resources);
        }

        @Override
        public void deny() {
            answer = "deny";
        }
    }

    @Test
    public void emptyUrlLoadsNoPage() {
        WebViewActivity activity = open("", new WebViewConfiguration());
        assertNull(page(root(activity)).getLastLoadedUrl());
    }

    @Test
    public void browserRequestBeforeMsdkHasAnActivityOpensNothing() {
        MSDKPlatform.releaseActivity();
        MSDKWebViewReqInfo req = new MSDKWebViewReqInfo();
        req.url = PAGE;
        req.isBrowser = true;
        WebViewManager.getInstance().openUrl("seq-1", req, new WebViewConfiguration());
        assertNull(shadowOf(game.activity.getApplication()).getNextStartedActivity());
    }

    @Test
    public void sharesGoToTheGameOrTheBrowserAndTheResultShowsAsAToast() throws Exception {
        WebViewConfiguration config = new WebViewConfiguration();
        config.shareChannel = "WeChat,Browser";
        WebViewActivity activity = open(PAGE, config);
        page(root(activity)).pushEntryToHistory(PAGE);

        String share = "{\"MsdkMethod\":\"shareWebView\",\"channel\":\"QQ\"}";
        prompt(root(activity), share);
        relay(activity);
        assertEquals("ipc 102 7 {\"MsdkMethod\":\"shareWebView\",\"channel\":\"QQ\",\"from_key\":1} seq-1", game.calls.get(1));

        shareFromToolBar(activity, "WeChat");
        relay(activity);
        String[] sent = game.calls.get(2).split(" ", 4);
        assertEquals("103", sent[1]);
        JSONObject message = new JSONObject(sent[3].substring(0, sent[3].length() - " seq-1".length()));
        assertEquals("WeChat", message.getString("channel"));
        assertEquals(PAGE, message.getString("link"));
        assertEquals(2, message.getInt("from_key"));

        shareFromToolBar(activity, "Browser");
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse(PAGE), browser.getData());

        WebViewManager.getInstance().onShareCallback("{\"retCode\":0}");
        assertEquals("Shared", ShadowToast.getTextOfLatestToast());
        WebViewManager.getInstance().onShareCallback("{\"retCode\":1004}");
        assertEquals("Share failed", ShadowToast.getTextOfLatestToast());
    }

    private static void shareFromToolBar(WebViewActivity activity, String channel) {
        activity.findViewById(WebViewResID.more).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        ViewGroup buttons = (ViewGroup) menu.findViewById(android.R.id.content);
        buttons = (ViewGroup) buttons.getChildAt(0);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            Button button = (Button) buttons.getChildAt(i);
            if (button.getText().toString().equals(channel)) {
                button.performClick();
                return;
            }
        }
        throw new AssertionError("no share button " + channel);
    }

    @Test
    public void longPressOnAnImageSavesItAndAsksForAMediaScan() throws Exception {
        WebViewActivity activity = open(PAGE, new WebViewConfiguration());
        File image = new File(activity.getCacheDir(), "badge.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        page(root(activity)).setHitTestResult(ShadowWebView.createHitTestResult(HitTestResult.IMAGE_TYPE, image.getAbsolutePath()));

        // The page's touches land on the system web view; its own long press goes to a Chromium
        // core that Robolectric lacks, so the long press is the listener that view holds.
        assertTrue(page(root(activity)).getOnLongClickListener().onLongClick(systemView(root(activity))));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        File saved = new File(new File(Environment.getExternalStorageDirectory(), activity.getPackageName()), "badge.png");
        assertTrue(saved.length() > 0);
        Intent scan = shadowOf(activity.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(saved), scan.getData());
    }
}
