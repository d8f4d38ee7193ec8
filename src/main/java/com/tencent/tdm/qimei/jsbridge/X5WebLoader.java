/*
 * Follows the FingerprintWebLoader flow but on the Tencent X5 WebView. loadX5Page builds and
 * configures the view once and installs FingerprintWebViewClient, so the fingerprint script runs
 * after each page load. It then loads the URL kept in PageUrlHolder. The jsInterface name records
 * which engine ran: x5, or x5_sys when the X5 kernel is absent.
 */
package com.tencent.tdm.qimei.jsbridge;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.tdm.qimei.jsresource.PageUrlHolder;

public final class X5WebLoader {
    public WebView webView;
    public final Context context;

    public final JsInterface jsInterface;

    public X5WebLoader(Context context) {
        this.context = context;
        webView = null;
        this.jsInterface = new JsInterface("x5");
    }

    public static void loadX5Page(X5WebLoader loader) {
        if (loader.webView == null) {
            // There is no catch here; a constructor failure propagates to FingerprintTask, which
            // reports it, and webView stays null so a later call tries again.
            loader.webView = new WebView(loader.context);
            // Without the X5 kernel the view falls back to the system WebView
            if (loader.webView.getX5WebViewExtension() == null) {
                loader.jsInterface.name = "x5_sys";
            }

            loader.webView.removeJavascriptInterface("searchBoxJavaBridge_");
            loader.webView.removeJavascriptInterface("accessibility");
            loader.webView.removeJavascriptInterface("accessibilityTraversal");

            WebSettings settings = loader.webView.getSettings();
            if (Build.VERSION.SDK_INT >= 16) {
                settings.setAllowFileAccessFromFileURLs(false);
                settings.setAllowUniversalAccessFromFileURLs(false);
            }
            settings.setSavePassword(false);
            settings.setAllowFileAccess(true);
            settings.setJavaScriptEnabled(true);
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);

            loader.webView.addJavascriptInterface(loader.jsInterface, "JSInterface");
            loader.webView.setWebViewClient(new FingerprintWebViewClient(loader));
        }

        WebView page = loader.webView;
        Context context = loader.context;
        // The default path and the static URL are shared with FingerprintWebLoader, so whichever
        // loader sets the URL first fixes it for both.
        if (TextUtils.isEmpty(PageUrlHolder.pageUrl)) {
            PageUrlHolder.pageUrl = "file://" + context.getFilesDir().getAbsolutePath() + "/jsfile/tun-cos-APP_ID.html";
        }
        page.loadUrl(PageUrlHolder.pageUrl);
    }

    /**
     * Needs webView to exist already; onPageFinished calls this only after loadX5Page has built
     * it. No callback is passed, so the script's result is not read here.
     */
    public static void evaluateFingerprint(X5WebLoader loader) {
        if (android.os.Build.VERSION.SDK_INT >= 19) {
            loader.webView.evaluateJavascript("javascript:new Fingerprint().getNative()", null);
        } else {
            loader.webView.loadUrl("javascript:new Fingerprint().getNative()");
        }
    }
}
