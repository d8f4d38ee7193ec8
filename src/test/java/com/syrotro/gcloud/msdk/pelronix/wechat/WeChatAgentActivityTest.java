package com.syrotro.gcloud.msdk.pelronix.wechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.LaunchFromWX;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.pocket.PocketActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * WeChat opens its entry activity with a login response or a request; the activity hands it to
 * the WeChat API and relaunches the game (MSDK_GAME_ACTIVITY_CLASS_NAME) with the wake-up extras.
 */
@RunWith(RobolectricTestRunner.class)
public class WeChatAgentActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Object> heard = new ArrayList<>();

    @Before
    public void installWeChat() {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = WXAPIFactory.WECHAT_PACKAGE_NAME;
        shadowOf(app.getPackageManager()).installPackage(weChat);
    }

    @After
    public void dropListener() {
        WeChatAgentActivity.setListener(null);
        WeChatAgentActivity.pluginDataCache = "";
    }

    private WeChatAgentActivity open(int command, String openId) {
        Intent fromWeChat = new Intent().putExtra(WXAPIFactory.EXTRA_COMMAND_TYPE, command);
        if (openId != null) {
            fromWeChat.putExtra(WXAPIFactory.EXTRA_OPENID, openId);
        }
        return Robolectric.buildActivity(WeChatAgentActivity.class, fromWeChat.putExtra(WXAPIFactory.EXTRA_SENDAUTH_CODE, "c0de")
                .putExtra(WXAPIFactory.EXTRA_EXT_MSG, "from-mini")).create().get();
    }

    private Intent relaunch() {
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(PocketActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        return next;
    }

    @Test
    public void loginResponseWakesTheGameWithTheCode() {
        WeChatAgentActivity agent = open(1, "o-42");

        Intent next = relaunch();
        assertEquals("WeChat", next.getStringExtra(WeChatAgentActivity.MSDK_WAKEUP_PLATFORM));
        assertEquals("o-42", next.getStringExtra(WeChatAgentActivity.MSDK_WAKEUP_OPENID));
        assertEquals("{\"code\":\"c0de\"}", WeChatAgentActivity.pluginDataCache);
        assertTrue(agent.isFinishing());
    }

    @Test
    public void requestsReachTheListenerAndWakeTheGame() {
        WeChatAgentActivity.setListener(new WeChatListener() {
            @Override
            public void onReqListener(BaseReq req) {
                heard.add((req instanceof LaunchFromWX.Req ? "launch " : "show ") + req.openId);
            }

            @Override
            public void onRespListener(BaseResp resp) {
                heard.add("resp " + resp.getType());
            }
        });

        open(6, "o-7");
        Intent launched = relaunch();
        assertEquals(0, launched.getIntExtra("THIRD_REQ_RESULT", 9));
        assertEquals("o-7", launched.getStringExtra(WeChatAgentActivity.MSDK_WAKEUP_OPENID));
        assertEquals("WeChat", launched.getStringExtra(WeChatAgentActivity.MSDK_WAKEUP_PLATFORM));

        // a message from WeChat without an open id: unknown result, no platform
        open(4, null);
        Intent shown = relaunch();
        assertEquals(-1, shown.getIntExtra("THIRD_REQ_RESULT", 9));
        assertFalse(shown.hasExtra(WeChatAgentActivity.MSDK_WAKEUP_PLATFORM));

        // a mini program's answer goes back with its message, and to the listener too
        open(19, "o-7");
        assertEquals("from-mini", relaunch().getStringExtra("_wxobject_message_ext"));

        assertEquals(List.of("launch o-7", "show ", "resp 19"), heard);
    }
}
