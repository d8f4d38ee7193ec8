/*
 * Owns a lazily created WebView that loads a configured or local HTML page and runs a fingerprint
 * script in it. loadPage builds the view on first use, registers the JsBridge as JSInterface and
 * sets a PageFinishedClient, then loads WebResourceConfig.url. When the page finishes loading,
 * PageFinishedClient calls injectFingerprint, which runs the script in that view. Page script can
 * reach the bridge's callback method through the registered interface.
 */
package com.tencent.qimei.fingerprint;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.tencent.qimei.logging.ErrorLogger;
import com.tencent.qimei.resource.WebResourceConfig;

public final class WebViewHelper {

    public WebView webView;
    public final Context context;
    public final JsBridge bridge;

    public WebViewHelper(Context context) {
        this.context = context;
        this.webView = null;
        // One bridge exists per helper, and every JsResponse it builds carries the tag sys.
        this.bridge = new JsBridge("sys");
    }

    public static void injectFingerprint(WebViewHelper owner, WebView webView) {
        // reading the constant triggers initialisation of FingerprintConstants
        String script = FingerprintConstants.scriptKey;
        // API 19 and later use evaluateJavascript with an EvalCallback to receive the return
        // value. Older versions load a javascript: URL, which runs the same code but returns no
        // value.
        if (Build.VERSION.SDK_INT >= 19) {
            webView.evaluateJavascript("javascript:new Fingerprint().getNative()", new EvalCallback());
        } else {
            webView.loadUrl("javascript:new Fingerprint().getNative()");
        }
    }

    public static void loadPage(WebViewHelper ops) {
        if (ops.webView == null) {
            // The labelled block lets a failed WebView constructor skip all setup through break,
            // after the failure has been logged.
            createView:
            {
                WebSettings settings;
                try {
                    ops.webView = new WebView(ops.context);
                } catch (RuntimeException re) {
                    ErrorLogger.log(re);
                    break createView;
                }
                // Removes these named JavaScript interfaces from the fresh view before any page
                // loads.
                ops.webView.removeJavascriptInterface("searchBoxJavaBridge_");
                ops.webView.removeJavascriptInterface("accessibility");
                ops.webView.removeJavascriptInterface("accessibilityTraversal");
                settings = ops.webView.getSettings();

                if (Build.VERSION.SDK_INT >= 16) {
                    settings.setAllowFileAccessFromFileURLs(false);
                    settings.setAllowUniversalAccessFromFileURLs(false);
                }

                settings.setSavePassword(false);
                settings.setJavaScriptEnabled(true);
                settings.setAllowFileAccess(true);
                // -1 is WebSettings.LOAD_DEFAULT.
                settings.setCacheMode(-1);
                ops.webView.addJavascriptInterface(ops.bridge, "JSInterface");
                ops.webView.setWebViewClient(new PageFinishedClient(ops));
            }
        }
        // load jsfile
        if (TextUtils.isEmpty(WebResourceConfig.url)) {
            // With no configured URL, the default points at an HTML file in the app's files
            // directory. It is stored back into WebResourceConfig.url, so later calls reuse it.
            WebResourceConfig.url = "file://" + ops.context.getFilesDir().getAbsolutePath() + "/jsfile/tun-cos-APP_ID.html";
        }
        ops.webView.loadUrl(WebResourceConfig.url);
    }

}
