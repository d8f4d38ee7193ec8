package com.syrotro.gcloud.msdk.api.webview;

/**
 * WebView相关的Api. Base of MSDKPlatform.WebView, the facade the engine calls; its entry points belong to the
 * native core, and no code here calls one, so none is declared.
 */
public class MSDKWebView {
}
