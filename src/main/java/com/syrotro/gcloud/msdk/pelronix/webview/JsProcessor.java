package com.syrotro.gcloud.msdk.pelronix.webview;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.syrotro.gcloud.msdk.pelronix.core.tools.IT;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKLog;
import com.syrotro.gcloud.msdk.pelronix.embedwebview.EmbedWebViewNetwork;
import com.syrotro.gcloud.msdk.pelronix.view.ToolBarWebView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The full-screen web view's JS bridge. The page sends a JSON message through prompt(), naming the
 * method under "ITOPMethod" or "MsdkMethod" (as the embedded page does). Closing, navigation, full
 * screen, orientation and the network type are done here; calls for the game (jsCallNative,
 * shareWebView, sendMsgWebView) go to it through WebViewActivity. Java calls the page's msdkCall,
 * or the callback a message names, with one string argument.
 */
public class JsProcessor {
    private static final String TAG_JS_METHOD = "ITOPMethod";
    private static final String TAG_JS_METHOD_MSDK = "MsdkMethod";
    private static final String JS_CALLBACK = "Callback";
    private static final String JS_FUNCNAME = "msdkCall";

    private static final String JS_METHOD_IS_APP_INSTALL = "isAppInstall";
    private static final String JS_KEY_PACKAGE_NAME = "packageName";
    private static final String JS_METHOD_WEBVIEW_CLOSE = "closeWebView";
    private static final String JS_METHOD_WEBVIEW_NATIVE = "jsCallNative";
    private static final String JS_METHOD_WEBVIEW_SHARE = "shareWebView";
    private static final String JS_METHOD_WEBVIEW_SEND = "sendMsgWebView";
    private static final String JS_METHOD_WEBVIEW_SCREEN = "setFullScreen";
    private static final String JS_METHOD_WEBVIEW_SCREEN_ORIENTATION = "setScreenOrientation";
    private static final String JS_METHOD_WEBVIEW_GOBACK = "goBack";
    private static final String JS_METHOD_WEBVIEW_GOFORWARD = "goForward";
    private static final String JS_METHOD_WEBVIEW_GETNETWORKTYPE = "getNetworkType";

    /**
     * Message types for the game of a share to the friends' feed and of a message sent to a
     * friend, the same as the embedded web view's.
     */
    static final int MSG_JS_OPT_WEBVIEW_SHARE = 102;
    static final int MSG_JS_OPT_WEBVIEW_SEND = 103;

    private final WebViewActivity mActivity;
    private final ToolBarWebView mWebView;

    JsProcessor(WebViewActivity activity, ToolBarWebView webView) {
        mActivity = activity;
        mWebView = webView;
    }

    private static String getMethod(String message) {
        String method = IT.getJsonString(message, TAG_JS_METHOD, "");
        return IT.isEmpty(method) ? IT.getJsonString(message, TAG_JS_METHOD_MSDK, "") : method;
    }

    /**
     * Answers the page's query whether an app is installed:
     * {"MsdkMethod":"isAppInstall","packageName":"..."}.
     *
     * @return null when the message is not that query
     */
    public static Boolean isAppInstall(Activity activity, String message) {
        if (!JS_METHOD_IS_APP_INSTALL.equalsIgnoreCase(getMethod(message))) {
            return null;
        }
        try {
            activity.getPackageManager().getPackageInfo(IT.getJsonString(message, JS_KEY_PACKAGE_NAME, ""), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * @return whether the message was one for the bridge (a JSON message naming a method)
     */
    public boolean processJsMessage(String message) {
        if (IT.isEmpty(message)) {
            return false;
        }
        String method = getMethod(message);
        if (IT.isEmpty(method)) {
            return false;
        }
        MSDKLog.d("", "jsonMessage = " + message);
        String callback = IT.getJsonString(message, JS_CALLBACK, "");

        if (JS_METHOD_WEBVIEW_CLOSE.equalsIgnoreCase(method)) {
            sendToJs(callback, "");
            mWebView.close();
        } else if (JS_METHOD_WEBVIEW_NATIVE.equalsIgnoreCase(method)) {
            mActivity.sendToGame(WebViewManager.MSG_A2S_JS_RETURN, message);
        } else if (JS_METHOD_WEBVIEW_SHARE.equalsIgnoreCase(method)) {
            mActivity.sendToGame(MSG_JS_OPT_WEBVIEW_SHARE, fromJs(message));
        } else if (JS_METHOD_WEBVIEW_SEND.equalsIgnoreCase(method)) {
            mActivity.sendToGame(MSG_JS_OPT_WEBVIEW_SEND, fromJs(message));
        } else if (JS_METHOD_WEBVIEW_SCREEN.equalsIgnoreCase(method)) {
            boolean isFullScreen = IT.getJsonBoolean(message, WebViewManager.KEY_JS_FULLSCREEN, false);
            mWebView.setToolBarEnable(!isFullScreen);
            mWebView.setFullscreen(isFullScreen);
        } else if (JS_METHOD_WEBVIEW_SCREEN_ORIENTATION.equalsIgnoreCase(method)) {
            mActivity.setScreenOrientation(IT.getJsonInt(message, WebViewManager.KEY_JS_SCREEN_ORIENTATION, 0));
        } else if (JS_METHOD_WEBVIEW_GOBACK.equalsIgnoreCase(method)) {
            mWebView.goBack();
        } else if (JS_METHOD_WEBVIEW_GOFORWARD.equalsIgnoreCase(method)) {
            mWebView.goForward();
        } else if (JS_METHOD_WEBVIEW_GETNETWORKTYPE.equalsIgnoreCase(method)) {
            sendToJs(callback, String.valueOf(EmbedWebViewNetwork.getNetworkType(mActivity)));
        } else {
            MSDKLog.e("", "can not find cmd " + method);
        }
        return true;
    }

    /** Marks the message as coming from the page. */
    private static String fromJs(String message) {
        try {
            JSONObject json = new JSONObject(message);
            json.put(WebViewManager.EXTRA_KEY_FROM_KEY, WebViewManager.EXTRA_KEY_FROM_JS);
            return json.toString();
        } catch (JSONException e) {
            MSDKLog.e("", e.getMessage());
            return message;
        }
    }

    public void sendToJs(String para) {
        sendToJs(JS_FUNCNAME, para);
    }

    private void sendToJs(String funcName, String para) {
        if (TextUtils.isEmpty(funcName)) {
            MSDKLog.d("", "sendToJs funcName is empty");
            return;
        }
        mWebView.loadUrl(String.format("javascript:%s('%s')", funcName, jsStringArgument(para)));
    }

    /**
     * The text as the inside of a single-quoted JS string: backslashes, quotes and line breaks
     * are escaped so the page's function gets it unchanged. Null becomes "null".
     */
    public static String jsStringArgument(String para) {
        return String.valueOf(para).replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }
}
