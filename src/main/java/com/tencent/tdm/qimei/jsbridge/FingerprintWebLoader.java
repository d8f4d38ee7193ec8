/*
 * Loads a local fingerprint page into a system WebView and runs its script. loadFingerprintPage
 * creates and configures the WebView once, exposes jsInterface as JSInterface and installs
 * SysWebViewClient. It then loads the URL shared through PageUrlHolder. evaluateFingerprint runs
 * the page's Fingerprint().getNative() call and passes a FingerprintCallback on API 19 and above.
 */
package com.tencent.tdm.qimei.jsbridge;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.tencent.qimei.log.ErrorLogger;
import com.tencent.tdm.qimei.jsresource.PageUrlHolder;

public final class FingerprintWebLoader {
    public WebView webView;
    public final Context context;

    public final JsInterface jsInterface;

    public FingerprintWebLoader(Context context) {
        this.context = context;
        this.webView = null;
        this.jsInterface = new JsInterface("sys");
    }

    public static void loadFingerprintPage(FingerprintWebLoader loader) {
        // The view is built and configured only on the first call; later calls reuse it and just
        // reload the page.
        if (loader.webView == null) {
            try {
                loader.webView = new WebView(loader.context);
            } catch (RuntimeException e) {
                ErrorLogger.report(e);
                return;
            }

            // Removes these three interface names from the page's reach before JSInterface is
            // added.
            loader.webView.removeJavascriptInterface("searchBoxJavaBridge_");
            loader.webView.removeJavascriptInterface("accessibility");
            loader.webView.removeJavascriptInterface("accessibilityTraversal");

            WebSettings settings = loader.webView.getSettings();
            if (Build.VERSION.SDK_INT >= 16) {
                settings.setAllowFileAccessFromFileURLs(false);
                settings.setAllowUniversalAccessFromFileURLs(false);
            }
            settings.setSavePassword(false);
            settings.setJavaScriptEnabled(true);
            settings.setAllowFileAccess(true);
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);

            loader.webView.addJavascriptInterface(loader.jsInterface, "JSInterface");
            loader.webView.setWebViewClient(new SysWebViewClient(loader));
        }

        WebView page = loader.webView;
        Context context = loader.context;
        if (TextUtils.isEmpty(PageUrlHolder.pageUrl)) {
            PageUrlHolder.pageUrl = "file://" + context.getFilesDir().getAbsolutePath() + "/jsfile/tun-cos-APP_ID.html";
        }
        page.loadUrl(PageUrlHolder.pageUrl);
    }

    /**
     * Below API 19 evaluateJavascript is unavailable, so the script runs by loading a javascript:
     * URL, with no callback.
     */
    public static void evaluateFingerprint(FingerprintWebLoader loader, WebView view) {
        if (Build.VERSION.SDK_INT >= 19) {
            view.evaluateJavascript("javascript:new Fingerprint().getNative()", new FingerprintCallback());
        } else {
            view.loadUrl("javascript:new Fingerprint().getNative()");
        }
    }
}
