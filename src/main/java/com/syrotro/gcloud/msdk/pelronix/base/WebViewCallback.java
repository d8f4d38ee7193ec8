package com.syrotro.gcloud.msdk.pelronix.base;

/**
 * The game side of the web views, set through WebViewUtils.setCallback by the MSDK scripts: the
 * embedded web view reports its results here, and WebViewIPCActivity relays the full-screen web
 * view's messages.
 */
public interface WebViewCallback {
    /**
     * @param observerId observer id the game gave when it opened the embedded web view
     * @param retJson    the MSDKWebViewRet as JSON
     */
    void embedwebviewCallback(int observerId, String retJson, String seqId);

    /**
     * @param msgType    message type, such as WebViewManager's 20 (opened) and 21 (closed)
     * @param observerId observer id the game gave when it opened the web view
     * @param msgJson    the message's JSON
     * @param seqId      sequence id of the request that opened the web view, or ""
     */
    void handlerIPCMsg(int msgType, int observerId, String msgJson, String seqId);
}
