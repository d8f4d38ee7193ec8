package com.syrotro.gcloud.msdk.pelronix.webview;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;

import com.syrotro.gcloud.msdk.pelronix.core.tools.IT;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKLog;
import com.syrotro.gcloud.msdk.pelronix.view.ToolBarWebView;
import com.syrotro.gcloud.msdk.pelronix.view.ToolBarWebViewSetting;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The full-screen web page that WebViewManager.openUrl starts, with its title bar and tool bar
 * (ToolBarWebView), configured from the extras openUrl sets. It tells the game through
 * WebViewIPCActivity that it opened (20) and closed (21) and hands on the page's calls (23 for
 * jsCallNative, 102 and 103 for shares); WebViewManager.callJS reaches the page's msdkCall through
 * onNewIntent (the manifest starts it singleTop).
 */
public class WebViewActivity extends Activity implements ToolBarWebView.ToolBarListener {
    private ToolBarWebView mToolBarWebView;
    private JsProcessor mJsProcessor;
    private int mObserverId;
    private String mSeqId;
    private boolean mBackEnable;
    private boolean mClosed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        mObserverId = intent.getIntExtra(WebViewManager.EXTRA_KEY_OBSERVER_ID, -1);
        mSeqId = intent.getStringExtra(WebViewManager.EXTRA_KEY_SEQ_ID);
        String config = intent.getStringExtra(WebViewManager.EXTRA_KEY_WEBVIEW_CONFIG);
        mBackEnable = ToolBarWebViewSetting.isBackpressEnable(config);
        setScreenOrientation(intent.getIntExtra(WebViewManager.EXTRA_KEY_SCREEN, 0));

        mToolBarWebView = new ToolBarWebView(this, ToolBarWebViewSetting.getShareChannels(config),
                ToolBarWebViewSetting.isX5Enable(config), ToolBarWebViewSetting.isX5UploadEnable(config),
                ToolBarWebViewSetting.isPortraitBarEnable(config), ToolBarWebViewSetting.isLandscapeBarEnable(config),
                intent.getBooleanExtra(WebViewManager.CONFIG_KEY_LONG_CLICK_SAVE_PHOTO, true));
        mToolBarWebView.setToolBarListener(this);
        mToolBarWebView.showWithActivity(this);
        mToolBarWebView.setFullscreen(ToolBarWebViewSetting.isFullscreenEnable(config));
        mJsProcessor = new JsProcessor(this, mToolBarWebView);

        setBarColor(WebViewResID.titleBar, intent.getStringExtra(WebViewManager.EXTRA_KEY_TIELE_BAR_COLOR),
                WebViewManager.TITLE_BAR_BACKGROUND_COLOR_DEFAULT, intent.getIntExtra(WebViewManager.EXTRA_KEY_TIELE_BAR_ALPHA, 0));
        setBarColor(WebViewResID.toolbar, intent.getStringExtra(WebViewManager.EXTRA_KEY_TOOL_BAR_COLOR),
                WebViewManager.TOOL_BAR_BACKGROUND_COLOR_DEFAULT, intent.getIntExtra(WebViewManager.EXTRA_KEY_TOOL_BAR_ALPHA, 0));
        setUserAgent(intent.getStringExtra(WebViewManager.EXTRA_USER_AGENT));

        sendToGame(WebViewManager.MSG_A2S_WEBVIEW_OPEN, "");
        mToolBarWebView.loadUrl(intent.getStringExtra(WebViewManager.EXTRA_KEY_URL));
    }

    /** An alpha of 0 is an unset one and keeps the colour opaque. */
    private void setBarColor(int barId, String color, String defaultColor, int alpha) {
        View bar = findViewById(barId);
        bar.setBackgroundColor(WebViewManager.parseColor(color, defaultColor));
        if (alpha > 0) {
            bar.getBackground().setAlpha(alpha);
        }
    }

    /** The game's MSDK part of the user agent, with the device id, takes the place of the web view's. */
    private void setUserAgent(String msdkUserAgent) {
        if (IT.isEmpty(msdkUserAgent)) {
            return;
        }
        WebSettings settings = ((WebView) findViewById(WebViewResID.webview)).getSettings();
        String userAgent = settings.getUserAgentString();
        int msdkPart = userAgent.indexOf(" MSDK/");
        settings.setUserAgentString((msdkPart >= 0 ? userAgent.substring(0, msdkPart) : userAgent) + msdkUserAgent);
    }

    /**
     * @param direction WebViewManager.SCREEN_DIRECTION_*; any other value keeps the orientation
     */
    void setScreenOrientation(int direction) {
        if (direction == WebViewManager.SCREEN_DIRECTION_SENSOR) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        } else if (direction == WebViewManager.SCREEN_DIRECTION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        } else if (direction == WebViewManager.SCREEN_DIRECTION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
    }

    /** Relays a message to the game's WebViewCallback.handlerIPCMsg. */
    void sendToGame(int msgType, String msgJson) {
        Intent intent = new Intent(this, WebViewIPCActivity.class);
        intent.putExtra(WebViewManager.IPC_WEBVIEW_MSG_TYPE, msgType);
        intent.putExtra(WebViewManager.IPC_WEBVIEW_MSG, msgJson);
        intent.putExtra(WebViewManager.EXTRA_KEY_OBSERVER_ID, mObserverId);
        intent.putExtra(WebViewManager.EXTRA_KEY_SEQ_ID, mSeqId);
        startActivity(intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String jsPara = intent.getStringExtra(WebViewManager.EXTRA_KEY_CALLJS_CONFIG);
        if (IT.isNonEmpty(jsPara)) {
            mJsProcessor.sendToJs(jsPara);
        }
    }

    @Override
    public void onClose() {
        mClosed = true;
        sendToGame(WebViewManager.MSG_A2S_WEBVIEW_CLOSED, "");
        finish();
    }

    @Override
    public void onProgress(int progress) {
        // The page's own loading view shows the progress; the game is not told.
    }

    @Override
    public boolean onJsPrompt(String message) {
        return mJsProcessor.processJsMessage(message);
    }

    /**
     * A share from the tool bar: the browser opens the page itself; the other channels go to the
     * game as the embedded web view sends them (103 to a friend, 102 to the friends' feed).
     */
    @Override
    public void onShare(String media) {
        String url = mToolBarWebView.getUrl();
        if ("Browser".equals(media)) {
            ShareManager.shareToBrowser(this, url);
            return;
        }
        int msgType = JsProcessor.MSG_JS_OPT_WEBVIEW_SHARE;
        String channel = media;
        switch (media) {
            case "WeChat":
            case "QQ":
                msgType = JsProcessor.MSG_JS_OPT_WEBVIEW_SEND;
                break;
            case "Moment":
                channel = "WeChat";
                break;
            case "Qzone":
                channel = "QQ";
                break;
            case "Facebook":
                break;
            default:
                MSDKLog.e("", "unknown share channel " + media);
                return;
        }
        if (url != null && url.startsWith("file://")) {
            MSDKLog.e("", "not allow to share illegal URL begins with \"file://\"");
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put(WebViewManager.KEY_JS_CHANNEL, channel);
            json.put("title", mToolBarWebView.getTitle());
            json.put("link", url);
            json.put("type", 10001);
            json.put("thumbPath", mToolBarWebView.getWebViewImagePath());
            json.put(WebViewManager.KEY_JS_TOAST, true);
            json.put(WebViewManager.EXTRA_KEY_FROM_KEY, WebViewManager.EXTRA_KEY_FROM_NATIVE);
            sendToGame(msgType, json.toString());
        } catch (JSONException e) {
            MSDKLog.e("", e.getMessage());
        }
    }

    @Override
    public void onBackPressed() {
        if (mToolBarWebView.hideCustomView()) {
            return;
        }
        if (!mBackEnable) {
            return;
        }
        WebView webView = findViewById(WebViewResID.webview);
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            mToolBarWebView.close();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mToolBarWebView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mToolBarWebView.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mToolBarWebView.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        if (!mClosed) {
            mToolBarWebView.close();
        }
        super.onDestroy();
    }
}
