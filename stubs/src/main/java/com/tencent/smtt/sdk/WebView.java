// Stand-in for the X5 web view (com.tencent.smtt.sdk, outside code): no X5 core here, so it runs on the system WebView it holds.
package com.tencent.smtt.sdk;

import android.content.Context;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;

public class WebView extends FrameLayout {
    private final android.webkit.WebView systemView;
    private final WebSettings settings;

    public WebView(Context context) {
        super(context);
        systemView = new android.webkit.WebView(context);
        settings = new WebSettings(systemView.getSettings());
        addView(systemView);
    }

    /** The X5 core's extension object; without the core there is none. */
    public Object getX5WebViewExtension() {
        return null;
    }

    public WebSettings getSettings() {
        return settings;
    }

    public void addJavascriptInterface(Object object, String name) {
        systemView.addJavascriptInterface(object, name);
    }

    public void removeJavascriptInterface(String name) {
        systemView.removeJavascriptInterface(name);
    }

    public void setWebViewClient(final WebViewClient client) {
        systemView.setWebViewClient(new android.webkit.WebViewClient() {
            @Override
            public void onPageFinished(android.webkit.WebView view, String url) {
                client.onPageFinished(WebView.this, url);
            }
        });
    }

    public void loadUrl(String url) {
        systemView.loadUrl(url);
    }

    public void evaluateJavascript(String script, ValueCallback<String> callback) {
        systemView.evaluateJavascript(script, callback);
    }
}
