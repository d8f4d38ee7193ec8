// Stand-in for the X5 web view's chrome client (com.tencent.smtt.sdk, outside code): the page events its web view hands on.
package com.tencent.smtt.sdk;

import android.net.Uri;
import android.view.View;

import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.export.external.interfaces.PermissionRequest;

public class WebChromeClient {
    public void onReceivedTitle(WebView view, String title) {
    }

    /** Returns whether the client answered the page's prompt; if not, the prompt gets no answer here. */
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        return false;
    }

    public void onProgressChanged(WebView view, int progress) {
    }

    /** Returns whether the client shows a chooser; by default the page's file input is cancelled. */
    public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback, FileChooserParams params) {
        return false;
    }

    public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback callback) {
    }

    public void onHideCustomView() {
    }

    /** By default the page's request for a device resource is left unanswered, which denies it. */
    public void onPermissionRequest(PermissionRequest request) {
    }

    /** Parameters of the page's file input. */
    public abstract static class FileChooserParams {
    }
}
