package com.syrotro.gcloud.msdk.pelronix.webview;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.JsPromptResult;

import com.syrotro.gcloud.msdk.pelronix.base.WebViewCallback;
import com.syrotro.gcloud.msdk.pelronix.base.WebViewUtils;
import com.syrotro.gcloud.msdk.pelronix.core.MSDKPlatform;
import com.tencent.pocket.PocketActivity;
import com.tencent.smtt.sdk.WebView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

/**
 * The game side of the web view tests: the running PocketActivity that MSDK knows, and the
 * WebViewCallback the MSDK scripts would set, recording what reaches it.
 */
public class WebViewGame implements WebViewCallback {
    public final List<String> calls = new ArrayList<>();
    public final PocketActivity activity;

    public WebViewGame() {
        activity = Robolectric.buildActivity(PocketActivity.class).setup().get();
        // An earlier test of the run may have started MSDK on its own activity; this one is the game now.
        MSDKPlatform.registerMSDKLifeCycle(activity);
        WebViewUtils.setCallback(this);
    }

    public void end() {
        WebViewUtils.setCallback(null);
        WebViewUtils.isRunning = false;
    }

    @Override
    public void embedwebviewCallback(int observerId, String retJson, String seqId) {
        calls.add("embed " + observerId + " " + retJson);
    }

    @Override
    public void handlerIPCMsg(int msgType, int observerId, String msgJson, String seqId) {
        calls.add("ipc " + msgType + " " + observerId + " " + msgJson + " " + seqId);
    }

    /** Runs the WebViewIPCActivity that the activity started last, as the system would. */
    public static void relay(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (!WebViewIPCActivity.class.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("not a relay: " + intent);
        }
        Robolectric.buildActivity(WebViewIPCActivity.class, intent).setup();
    }

    /** The device web view that the X5 web view under root runs on. */
    public static android.webkit.WebView systemView(View root) {
        return (android.webkit.WebView) ((WebView) root.findViewById(WebViewResID.webview)).getChildAt(0);
    }

    public static ShadowWebView page(View root) {
        return shadowOf(systemView(root));
    }

    /** The page calls prompt(message); returns what the prompt was answered with, or null. */
    public static String prompt(View root, String message) {
        JsPromptResult result = new JsPromptResult(r -> { });
        android.webkit.WebView view = systemView(root);
        boolean handled = shadowOf(view).getWebChromeClient().onJsPrompt(view, view.getUrl(), message, "", result);
        return handled ? String.valueOf(result.getStringResult()) : null;
    }
}
