package com.syrotro.gcloud.msdk.popup.webview;

import com.syrotro.gcloud.msdk.popup.IMSDKPopupWindowCallback;

/**
 * What the popup's web page or its buttons ask for.
 */
public interface IMSDKJSCall {

    void onJSCall(IMSDKPopupWindowCallback.Action action, String message);
}
