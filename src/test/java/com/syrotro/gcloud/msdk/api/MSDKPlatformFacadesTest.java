package com.syrotro.gcloud.msdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.syrotro.gcloud.msdk.MSDKStaticState;
import com.syrotro.gcloud.msdk.api.message.MSDKArgumentType;
import com.syrotro.gcloud.msdk.api.message.MSDKMessageModel;
import com.syrotro.gcloud.msdk.pelronix.core.MSDKPlatform;
import com.syrotro.gcloud.msdk.pelronix.core.vm.MSDKScriptVMManager;
import com.tencent.pocket.PocketActivity;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Queue;

/**
 * The engine calls MSDK through the MSDKPlatform facades; their natives stand for the native core,
 * whose config answer comes from the shipped MSDKConfig.ini (ShadowMSDKTools), so what runs is
 * their Java helpers.
 */
@RunWith(RobolectricTestRunner.class)
public class MSDKPlatformFacadesTest {
    @Rule
    public final MSDKStaticState msdkState = new MSDKStaticState();

    @Test
    public void getConfigAnswersTheShippedIniValuesOrTheDefaults() {
        Robolectric.buildActivity(PocketActivity.class).create();

        assertEquals(12, MSDKPlatform.Tools.getConfig("MSDK_GAME_ID", 7));
        assertEquals(12L, MSDKPlatform.Tools.getConfig("MSDK_GAME_ID", 9L));
        assertTrue(MSDKPlatform.Tools.getConfig("MSDK_DEBUG", false));
        assertFalse("MSDK_PIX_FAAS_UPDATE = 0", MSDKPlatform.Tools.getConfig("MSDK_PIX_FAAS_UPDATE", true));
        assertEquals("Imei, Apn", MSDKPlatform.Tools.getConfig("MSDK_DENIED_COLLECT_LIST", ""));

        assertEquals("missing", 7, MSDKPlatform.Tools.getConfig("MSDK_NO_SUCH_KEY", 7));
        assertEquals("missing", 9L, MSDKPlatform.Tools.getConfig("MSDK_NO_SUCH_KEY", 9L));
        assertTrue("missing", MSDKPlatform.Tools.getConfig("MSDK_NO_SUCH_KEY", true));
        assertEquals("not a number", 7, MSDKPlatform.Tools.getConfig("MSDK_DENIED_COLLECT_LIST", 7));
        assertEquals("not a number", 9L, MSDKPlatform.Tools.getConfig("MSDK_DENIED_COLLECT_LIST", 9L));
        assertFalse("only \"1\" reads as true", MSDKPlatform.Tools.getConfig("MSDK_DENIED_COLLECT_LIST", true));
    }

    @Test
    public void requestRecoverGuestQueuesAGameMessageForTheScriptVM() throws Exception {
        MSDKPlatform.Tools.requestRecoverGuest();

        Field cache = MSDKScriptVMManager.class.getDeclaredField("cacheMsssage");
        cache.setAccessible(true);
        ArrayList<String> queued = new ArrayList<>((Queue<String>) cache.get(null));
        JSONObject envelope = new JSONObject(queued.get(queued.size() - 1));
        assertEquals("game", envelope.getString("module"));
        MSDKMessageModel model = MSDKMessageModel.parse(envelope.getString("data"));
        assertEquals("tools", model.module);
        assertEquals("requestRecoverGuest", model.method);
        assertEquals(MSDKArgumentType.MSDKArgumentType_VOID, model.returnType);
    }
}
