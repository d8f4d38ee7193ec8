package com.syrotro.gcloud.msdk.pelronix.webview;

import com.syrotro.gcloud.msdk.popup.utils.ScreenUtils;

/**
 * The web view's name for the popup module's ScreenUtils: isSystemFullScreenSupport tells whether
 * the window's full-screen flag takes effect (not while the activity is in multi-window mode).
 */
public class WebViewCommonUtil extends ScreenUtils {
}
