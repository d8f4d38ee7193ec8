/*
 * Drives a Tencent X5 WebView that loads a locally stored fingerprint page and runs its script.
 * initWebView creates and configures the view once, registers JsBridge as JSInterface and sets a
 * PageLoadClient. It then loads WebResourceConfig.url, which defaults to a file under the app's
 * files directory. When the page finishes, PageLoadClient calls runFingerprintScript, which
 * invokes the page's Fingerprint().getNative().
 */
package com.tencent.qimei.fingerprint;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.tencent.qimei.resource.WebResourceConfig;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

public final class FingerprintWebView {
    public final Context context;
    public WebView webView;
    public final JsBridge jsInterface;

    public FingerprintWebView(Context context) {
        this.context = context;
        this.webView = null;
        this.jsInterface = new JsBridge("x5");
    }

    public static void runFingerprintScript(FingerprintWebView controller) {
        // evaluateJavascript exists from API 19; older versions run the script by loading a
        // javascript: URL.
        if (Build.VERSION.SDK_INT >= 19) {
            controller.webView.evaluateJavascript("javascript:new Fingerprint().getNative()", null);
        } else {
            controller.webView.loadUrl("javascript:new Fingerprint().getNative()");
        }
    }

    public static void initWebView(FingerprintWebView controller) {
        // The view is configured only on the first call; later calls reuse it and just reload the
        // URL.
        if (controller.webView == null) {
            controller.webView = new WebView(controller.context);
            // Without the X5 core the system WebView is used instead.
            if (controller.webView.getX5WebViewExtension() == null) {
                controller.jsInterface.tag = "x5_sys";
            }
            // Removes bridge objects that older system WebViews register by default.
            controller.webView.removeJavascriptInterface("searchBoxJavaBridge_");
            controller.webView.removeJavascriptInterface("accessibility");
            controller.webView.removeJavascriptInterface("accessibilityTraversal");

            WebSettings settings = controller.webView.getSettings();
            // These two setters exist from API 16; turning them off stops scripts in file: pages
            // from reaching other file URLs or other origins.
            if (Build.VERSION.SDK_INT >= 16) {
                settings.setAllowFileAccessFromFileURLs(false);
                settings.setAllowUniversalAccessFromFileURLs(false);
            }
            settings.setSavePassword(false);
            // File access stays on because the default page is a file: URL.
            settings.setAllowFileAccess(true);
            settings.setJavaScriptEnabled(true);
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);

            controller.webView.addJavascriptInterface(controller.jsInterface, "JSInterface");
            controller.webView.setWebViewClient(new PageLoadClient(controller));
        }
        // The default is set only when no URL was configured, and then stays in the shared static
        // for later calls.
        if (TextUtils.isEmpty(WebResourceConfig.url)) {
            WebResourceConfig.url = "file://" + controller.context.getFilesDir().getAbsolutePath() + "/jsfile/fingerprint-store.html";
        }
        controller.webView.loadUrl(WebResourceConfig.url);
    }
}
