package com.syrotro.gcloud.msdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.syrotro.gcloud.msdk.MSDKStaticState;
import com.syrotro.gcloud.msdk.api.message.MSDKArgumentType;
import com.syrotro.gcloud.msdk.api.message.MSDKMessageModel;
import com.syrotro.gcloud.msdk.pelronix.core.MSDKPlatform;
import com.syrotro.gcloud.msdk.pelronix.core.vm.MSDKScriptVMManager;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Queue;

/**
 * The engine calls MSDK through the MSDKPlatform facades; their natives stand for the native core,
 * which answers nothing here, so what runs is their Java helpers.
 */
@RunWith(RobolectricTestRunner.class)
public class MSDKPlatformFacadesTest {
    @Rule
    public final MSDKStaticState msdkState = new MSDKStaticState();

    @Test
    public void getConfigFallsBackWhenTheCoreHoldsNoValue() {
        assertEquals(7, MSDKPlatform.Tools.getConfig("MSDK_GAME_ID", 7));
        assertEquals(9L, MSDKPlatform.Tools.getConfig("MSDK_TIMEOUT", 9L));
        assertFalse("only \"1\" reads as true", MSDKPlatform.Tools.getConfig("MSDK_V2_SIGN_ENABLE", true));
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
