package com.syrotro.gcloud.msdk.pelronix.embedwebview;

import static com.syrotro.gcloud.msdk.pelronix.webview.WebViewGame.page;
import static com.syrotro.gcloud.msdk.pelronix.webview.WebViewGame.prompt;
import static com.syrotro.gcloud.msdk.pelronix.webview.WebViewGame.systemView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.syrotro.gcloud.msdk.MSDKStaticState;
import com.syrotro.gcloud.msdk.api.webview.MSDKWebViewReqInfo;
import com.syrotro.gcloud.msdk.api.webview.MSDKWebViewRet;
import com.syrotro.gcloud.msdk.pelronix.webview.WebViewGame;
import com.syrotro.gcloud.msdk.pelronix.webview.WebViewResID;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The embedded web view as the game opens it: EmbedWebViewManager lays the tool-bar web view over
 * the game's activity, or shows it in a dialog, and reports to WebViewCallback.embedwebviewCallback.
 */
@RunWith(RobolectricTestRunner.class)
public class EmbedWebViewManagerTest {
    private static final String PAGE = "file:///android_asset/event.html";

    @Rule
    public final MSDKStaticState msdkState = new MSDKStaticState();
    private final WebViewGame game = new WebViewGame();
    private final EmbedWebViewManager manager = EmbedWebViewManager.getInstance();

    @After
    public void endGame() {
        manager.close();
        game.end();
    }

    private void open(String url, String extraJson) {
        MSDKWebViewReqInfo req = new MSDKWebViewReqInfo();
        req.url = url;
        req.extraJson = extraJson;
        manager.openUrl("seq-1", req);
    }

    private ViewGroup content() {
        return game.activity.findViewById(android.R.id.content);
    }

    /** The embedded web view's frame: the view over the game that holds it. */
    private View frame(View webView) {
        View view = webView;
        while (view.getParent() != content()) {
            view = (View) view.getParent();
        }
        return view;
    }

    private MSDKWebViewRet lastResult() throws Exception {
        String call = game.calls.get(game.calls.size() - 1);
        assertTrue(call, call.startsWith("embed 5 "));
        return new MSDKWebViewRet(call.substring("embed 5 ".length()));
    }

    @Test
    public void openUrlLaysThePageOverTheGameUntilClose() throws Exception {
        open(PAGE, "{\"MSDK_KEY_OBSERVER_ID\":5,\"WEBVIEW_TOOL_BAR_ENABLE\":true}");
        View webView = game.activity.findViewById(WebViewResID.webview);
        View frame = frame(webView);
        assertEquals(PAGE, page(webView).getLastLoadedUrl());

        manager.setPosition("seq-2", "{\"x\":10,\"y\":20,\"width\":300,\"height\":200}");
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) frame.getLayoutParams();
        assertEquals(10, params.leftMargin);
        assertEquals(20, params.topMargin);
        assertEquals(300, params.width);
        assertEquals(200, params.height);
        manager.setVisibility("seq-3", false);
        assertEquals(View.GONE, frame.getVisibility());
        manager.setVisibility("seq-4", true);
        assertEquals(View.VISIBLE, frame.getVisibility());

        manager.callJS("seq-5", "{\"gift\":1}");
        assertEquals("javascript:msdkCall('{\"gift\":1}')", page(webView).getLastLoadedUrl());

        android.webkit.WebView view = systemView(webView);
        shadowOf(view).getWebChromeClient().onProgressChanged(view, 60);
        assertEquals(111, lastResult().msgType);
        assertEquals(60.0, lastResult().embedProgress, 0);

        String call = "{\"MsdkMethod\":\"jsCallNative\",\"item\":\"sword\"}";
        assertEquals("null", prompt(webView, call));
        assertEquals(413, lastResult().methodNameID);
        assertEquals(call, lastResult().msgJsonData);

        manager.close();
        assertNull(frame.getParent());
        assertEquals(411, lastResult().methodNameID);
        assertEquals(100, lastResult().msgType);
        assertTrue(page(webView).wasDestroyCalled());
    }

    @Test
    public void withDialogThePageShowsInADialogThatCloseDismisses() throws Exception {
        open(PAGE, "{\"MSDK_KEY_OBSERVER_ID\":5,\"withDialog\":true}");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        View webView = dialog.findViewById(WebViewResID.webview);
        assertEquals(PAGE, page(webView).getLastLoadedUrl());

        prompt(webView, "{\"MsdkMethod\":\"closeWebView\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals(411, lastResult().methodNameID);
    }

    @Test
    public void openWhileAPageIsOpenReplacesItAndTheGameDrivesTheNewPage() throws Exception {
        // A page opened over an open one replaces it, and callJS and close reach the new page.
        open(PAGE, "{\"MSDK_KEY_OBSERVER_ID\":5}");
        View first = frame(game.activity.findViewById(WebViewResID.webview));
        open(PAGE, "{\"MSDK_KEY_OBSERVER_ID\":5}");
        assertNull(first.getParent());
        View webView = game.activity.findViewById(WebViewResID.webview);
        View frame = frame(webView);
        manager.callJS("seq-2", "{\"gift\":2}");
        assertEquals("javascript:msdkCall('{\"gift\":2}')", page(webView).getLastLoadedUrl());
        manager.close();
        assertNull(frame.getParent());
    }

    @Test
    public void backDuringAFullScreenVideoInTheDialogLeavesOnlyTheVideo() throws Exception {
        // Back during a full-screen video leaves the video and keeps the dialog and the game's orientation.
        game.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        open(PAGE, "{\"MSDK_KEY_OBSERVER_ID\":5,\"withDialog\":true,\"canBackPressed\":true}");
        Dialog dialog = ShadowDialog.getLatestDialog();
        android.webkit.WebView view = systemView(dialog.findViewById(WebViewResID.webview));
        boolean[] hidden = {false};
        shadowOf(view).getWebChromeClient().onShowCustomView(new View(game.activity), () -> hidden[0] = true);
        dialog.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("the video was left", hidden[0]);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, game.activity.getRequestedOrientation());
        assertTrue("the dialog stays", dialog.isShowing());
        assertTrue("no close reaches the game: " + game.calls, game.calls.isEmpty());
    }

    @Test
    public void emptyUrlOpensNothing() {
        int views = content().getChildCount();
        open("", "{\"MSDK_KEY_OBSERVER_ID\":5}");
        assertEquals(views, content().getChildCount());
        assertTrue(game.calls.isEmpty());
    }
}
