/*
 * Forwards one IPC message to the webview callback and closes at once: onCreate reads the message
 * type, observer ID, sequence ID and JSON body from the Intent, hands them to the static
 * WebViewUtils.callback, then sets the shared WebViewUtils.isRunning flag for types 20 and 21
 * before finishing.
 */
package com.syrotro.gcloud.msdk.pelronix.webview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.syrotro.gcloud.msdk.pelronix.base.WebViewUtils;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKLog;

public class WebViewIPCActivity extends Activity {
    /**
     * PIXUI消息类型
     */
    private int msgType = 0;
    /**
     * 观察者ID
     */
    private int observerId = -1;
    /**
     * 唯一标识ID
     */
    private String seqId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MSDKLog.d("", "onCreate invoked");
        Intent intent = this.getIntent();
        if (intent == null) {
            MSDKLog.d("", "Intent to WebViewIpcActivity is null");
            this.finish();
            return;
        }

        // Missing extras fall back to type 0 and observer -1, while seqId becomes null if absent.
        msgType = intent.getIntExtra("ipc_webview_msg_type", 0);
        observerId = intent.getIntExtra("webview_key_observer_id", -1);
        seqId = intent.getStringExtra("webview_key_seq_id");

        String ipcJsonMsg = intent.getStringExtra("ipc_webview_msg");
        // Must run after the fields above are set, because handlerIPCMsg reads observerId and
        // seqId from the fields rather than from its arguments.
        handlerIPCMsg(msgType, ipcJsonMsg);
        // 消息类型20/21切换运行状态
        if (msgType == 20) {
            WebViewUtils.isRunning = true;
        }
        // The flag changes even when no callback is registered and the message was only logged.
        if (msgType == 21) {
            WebViewUtils.isRunning = false;
        }
        this.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MSDKLog.d("", "onActivityResult invoked");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MSDKLog.d("", "onDestroy invoked");
    }

    /**
     * Substitutes an empty string for a null seqId; with no callback set, the message is logged
     * and goes nowhere else.
     */
    private void handlerIPCMsg(int msgType, String ipcJsonMsg) {
        MSDKLog.d("", "msgType = " + msgType + ", ipcJsonMsg = " + ipcJsonMsg);
        if (WebViewUtils.callback != null) {
            WebViewUtils.callback.handlerIPCMsg(msgType, observerId, ipcJsonMsg, seqId != null ? seqId : "");
        }
    }

}
