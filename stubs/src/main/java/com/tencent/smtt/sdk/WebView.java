// Stand-in for the X5 web view (com.tencent.smtt.sdk, outside code): no X5 core here, so it runs on the system WebView it holds.
package com.tencent.smtt.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.export.external.interfaces.PermissionRequest;

public class WebView extends FrameLayout {
    private final android.webkit.WebView systemView;
    private final WebSettings settings;

    public WebView(Context context) {
        this(context, null);
    }

    /** The constructor a layout inflates it with. */
    public WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        systemView = new android.webkit.WebView(context);
        settings = new WebSettings(systemView.getSettings());
        addView(systemView);
    }

    android.webkit.WebView systemView() {
        return systemView;
    }

    /** The X5 core's extension object; without the core there is none. */
    public Object getX5WebViewExtension() {
        return null;
    }

    /** Version of the X5 core; none is loaded here. */
    public static int getTbsCoreVersion(Context context) {
        return 0;
    }

    /** Version of the X5 SDK; none is loaded here. */
    public static int getTbsSDKVersion(Context context) {
        return 0;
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

    /** The page's touches land on the system view, so its long clicks are taken there; the listener gets this view. */
    @Override
    public void setOnLongClickListener(final OnLongClickListener listener) {
        systemView.setOnLongClickListener(listener == null ? null : v -> listener.onLongClick(this));
    }

    public void setWebViewClient(final WebViewClient client) {
        systemView.setWebViewClient(new android.webkit.WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
                return client.shouldOverrideUrlLoading(WebView.this, url);
            }

            @Override
            public void onPageStarted(android.webkit.WebView view, String url, Bitmap favicon) {
                client.onPageStarted(WebView.this, url, favicon);
            }

            @Override
            public void onPageFinished(android.webkit.WebView view, String url) {
                client.onPageFinished(WebView.this, url);
            }
        });
    }

    public void setWebChromeClient(final WebChromeClient client) {
        systemView.setWebChromeClient(new android.webkit.WebChromeClient() {
            @Override
            public void onReceivedTitle(android.webkit.WebView view, String title) {
                client.onReceivedTitle(WebView.this, title);
            }

            @Override
            public boolean onJsPrompt(android.webkit.WebView view, String url, String message, String defaultValue,
                    android.webkit.JsPromptResult result) {
                return client.onJsPrompt(WebView.this, url, message, defaultValue, new JsPromptResult(result));
            }

            @Override
            public void onProgressChanged(android.webkit.WebView view, int progress) {
                client.onProgressChanged(WebView.this, progress);
            }

            @Override
            public boolean onShowFileChooser(android.webkit.WebView view, final android.webkit.ValueCallback<Uri[]> callback,
                    FileChooserParams params) {
                // No member of the X5 chooser parameters is read by the clients, so none is handed on.
                return client.onShowFileChooser(WebView.this, callback::onReceiveValue, null);
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                client.onShowCustomView(view, callback::onCustomViewHidden);
            }

            @Override
            public void onHideCustomView() {
                client.onHideCustomView();
            }

            @Override
            public void onPermissionRequest(final android.webkit.PermissionRequest request) {
                client.onPermissionRequest(new PermissionRequest() {
                    @Override
                    public Uri getOrigin() {
                        return request.getOrigin();
                    }

                    @Override
                    public String[] getResources() {
                        return request.getResources();
                    }

                    @Override
                    public void grant(String[] resources) {
                        request.grant(resources);
                    }

                    @Override
                    public void deny() {
                        request.deny();
                    }
                });
            }
        });
    }

    public void loadUrl(String url) {
        systemView.loadUrl(url);
    }

    public void evaluateJavascript(String script, android.webkit.ValueCallback<String> callback) {
        systemView.evaluateJavascript(script, callback);
    }

    public String getUrl() {
        return systemView.getUrl();
    }

    public String getTitle() {
        return systemView.getTitle();
    }

    public boolean canGoBack() {
        return systemView.canGoBack();
    }

    public boolean canGoForward() {
        return systemView.canGoForward();
    }

    public void goBack() {
        systemView.goBack();
    }

    public void goForward() {
        systemView.goForward();
    }

    public void reload() {
        systemView.reload();
    }

    public void stopLoading() {
        systemView.stopLoading();
    }

    public void clearHistory() {
        systemView.clearHistory();
    }

    public void onPause() {
        systemView.onPause();
    }

    public void onResume() {
        systemView.onResume();
    }

    public void destroy() {
        systemView.destroy();
    }

    public HitTestResult getHitTestResult() {
        return new HitTestResult(systemView.getHitTestResult());
    }

    /** What the page holds under the last touch. */
    public static class HitTestResult {
        public static final int IMAGE_TYPE = android.webkit.WebView.HitTestResult.IMAGE_TYPE;
        public static final int SRC_IMAGE_ANCHOR_TYPE = android.webkit.WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE;

        private final android.webkit.WebView.HitTestResult system;

        HitTestResult(android.webkit.WebView.HitTestResult system) {
            this.system = system;
        }

        public int getType() {
            return system.getType();
        }

        public String getExtra() {
            return system.getExtra();
        }
    }
}
