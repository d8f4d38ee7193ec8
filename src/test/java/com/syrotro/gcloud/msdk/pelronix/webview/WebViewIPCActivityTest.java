package com.syrotro.gcloud.msdk.pelronix.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.syrotro.gcloud.msdk.MSDKStaticState;
import com.syrotro.gcloud.msdk.pelronix.base.WebViewUtils;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * WebViewIPCActivity hands each message to the game's WebViewCallback.handlerIPCMsg and finishes;
 * the opened (20) and closed (21) messages also switch whether callJS reaches the web view.
 */
@RunWith(RobolectricTestRunner.class)
public class WebViewIPCActivityTest {
    @Rule
    public final MSDKStaticState msdkState = new MSDKStaticState();
    private final WebViewGame game = new WebViewGame();

    @After
    public void endGame() {
        game.end();
    }

    private boolean relay(int msgType, String msg, String seqId) {
        Intent intent = new Intent(game.activity, WebViewIPCActivity.class)
                .putExtra(WebViewManager.IPC_WEBVIEW_MSG_TYPE, msgType)
                .putExtra(WebViewManager.IPC_WEBVIEW_MSG, msg)
                .putExtra(WebViewManager.EXTRA_KEY_OBSERVER_ID, 3);
        if (seqId != null) {
            intent.putExtra(WebViewManager.EXTRA_KEY_SEQ_ID, seqId);
        }
        return Robolectric.buildActivity(WebViewIPCActivity.class, intent).create().get().isFinishing();
    }

    @Test
    public void messagesReachTheGameAndOpenAndCloseSwitchTheRunningState() {
        assertTrue(relay(20, "", "seq-1"));
        assertTrue(WebViewUtils.isRunning);
        assertTrue(relay(102, "{\"channel\":\"QQ\"}", null));
        assertTrue(WebViewUtils.isRunning);
        assertTrue(relay(21, "", "seq-1"));
        assertFalse(WebViewUtils.isRunning);

        assertEquals(Arrays.asList("ipc 20 3  seq-1", "ipc 102 3 {\"channel\":\"QQ\"} ", "ipc 21 3  seq-1"), game.calls);
    }

    @Test
    public void withoutAGameCallbackOpenAndCloseStillSwitchTheRunningState() {
        WebViewUtils.setCallback(null);
        assertTrue(relay(20, "", "seq-1"));
        assertTrue(WebViewUtils.isRunning);
    }
}
