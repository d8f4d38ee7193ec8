package com.syrotro.gcloud.msdk.pelronix.wechat.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrotro.gcloud.msdk.MSDKStaticState;
import com.syrotro.gcloud.msdk.pelronix.GameStart;
import com.tencent.mm.opensdk.diffdev.DiffDevOAuthFactory;
import com.tencent.mm.opensdk.diffdev.OAuthErrCode;
import com.tencent.pocket.PocketActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The scripts start a WeChat QR code login: the code is saved and shown in WeChatQRCodeActivity,
 * which follows the scan; the result goes to the script's listener as JSON.
 */
@RunWith(RobolectricTestRunner.class)
public class WeChatNativeQRLoginTest {
    @Rule
    public final MSDKStaticState msdkState = new MSDKStaticState();
    private final List<String> results = new ArrayList<>();
    private PocketActivity game;

    private final WeChatNativeQRCodeListener listener = new WeChatNativeQRCodeListener() {
        @Override
        public void notifyLoginFail(String json) {
            results.add("fail " + json);
        }

        @Override
        public void notifyLoginSuccess(String json) {
            results.add("success " + json);
        }
    };

    @Before
    public void startGame() throws Exception {
        game = GameStart.resumedGame();
    }

    @After
    public void stopLogin() {
        WeChatNativeQRLogin.getInstance(null).cancel(false);
    }

    private Intent nextWindowStep() {
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(game).getNextStartedActivity();
        assertEquals(WeChatQRCodeActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Starts the login and opens the window on the code it saved. */
    private ActivityController<WeChatQRCodeActivity> showCode(String seqId) {
        WeChatNativeQRLogin.getInstance(seqId).showQRCode(game, "nonce", "1700000000", "sig", "snsapi_base", listener);
        Intent ready = nextWindowStep();
        assertEquals(WeChatQRCodeActivity.ACTION_ON_QRCODE_READY, ready.getStringExtra("action"));
        assertEquals(new File(game.getDir("msdk", Context.MODE_PRIVATE), "qrcodeImg.png").getPath(), ready.getStringExtra("qrcode_img"));
        assertTrue(new File(ready.getStringExtra("qrcode_img")).length() > 0);
        return Robolectric.buildActivity(WeChatQRCodeActivity.class, ready).create().start().resume();
    }

    private String text(WeChatQRCodeActivity window, String id) {
        return ((TextView) window.findViewById(window.getResources().getIdentifier(id, "id", window.getPackageName()))).getText().toString();
    }

    @Test
    public void scannedAndConfirmedLoginReportsTheCode() throws Exception {
        ActivityController<WeChatQRCodeActivity> window = showCode("seq-9");
        WeChatQRCodeActivity shown = window.get();
        ImageView code = shown.findViewById(shown.getResources().getIdentifier("qrcode_iv", "id", shown.getPackageName()));
        assertTrue(code.getDrawable() instanceof BitmapDrawable);
        assertEquals("Scan the code with WeChat to log in", text(shown, "qrcode_status_tv"));

        DiffDevOAuthFactory.phoneScanned();
        window.newIntent(nextWindowStep());
        assertEquals("Code scanned", text(shown, "qrcode_status_tv"));
        assertEquals("Confirm the login in WeChat on your phone", text(shown, "qrcode_status_tv_prompt"));

        DiffDevOAuthFactory.phoneFinished(OAuthErrCode.WechatAuth_Err_OK, "auth-77");
        window.newIntent(nextWindowStep());
        assertTrue(shown.isFinishing());
        assertEquals(1, results.size());
        JSONObject success = new JSONObject(results.get(0).substring("success ".length()));
        assertEquals("WeChat", success.getString("channel"));
        assertEquals(1, success.getInt("channelID"));
        assertEquals("auth-77", new JSONObject(success.getString("pluginData")).getString("code"));
    }

    @Test
    public void cancelReportsAndStopsTheLogin() throws Exception {
        ActivityController<WeChatQRCodeActivity> window = showCode("seq-10");
        window.get().findViewById(window.get().getResources().getIdentifier("qrcode_bt", "id", game.getPackageName())).performClick();
        assertTrue(window.get().isFinishing());

        DiffDevOAuthFactory.phoneScanned();
        DiffDevOAuthFactory.phoneFinished(OAuthErrCode.WechatAuth_Err_OK, "late");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull("nothing after the cancel", shadowOf(game).getNextStartedActivity());

        assertEquals(1, results.size());
        JSONObject fail = new JSONObject(results.get(0).substring("fail ".length()));
        assertEquals(2, fail.getInt("code"));
        assertEquals(-1, fail.getInt("thirdCode"));
        assertEquals("seq-10", fail.getString("seqId"));
        assertNotNull(fail.getString("msg"));
    }

    @Test
    public void loginDeclinedOnThePhoneIsACancel() throws Exception {
        showCode("seq-11");
        DiffDevOAuthFactory.phoneFinished(OAuthErrCode.WechatAuth_Err_Cancel, null);
        assertEquals(WeChatQRCodeActivity.ACTION_ON_QRCODE_AUTH, nextWindowStep().getStringExtra("action"));
        assertEquals(2, new JSONObject(results.get(0).substring("fail ".length())).getInt("code"));
    }
}
