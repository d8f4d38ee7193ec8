package com.syrotro.gcloud.msdk.pelronix.core.vm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pelronix.embedded.Native.PxEmbedNative;
import com.pelronix.embedded.Native.ShadowPxEmbedNative;
import com.syrotro.gcloud.msdk.MSDKStaticState;
import com.syrotro.gcloud.msdk.pelronix.core.MSDKPlatform;
import com.syrotro.gcloud.msdk.pelronix.core.engine.MSDKAdapterHelper;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKPIXInit;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKPIXMessageUtils;
import com.tencent.pocket.PocketActivity;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The native core starts MSDK's script VM on its own thread with startUp and loadVM. The engine
 * under the VM is native: its shadow hands out the VM id and records the scripts loaded and the
 * messages sent, and the test posts the scripts' messages through the engine's up-call. What the
 * VM answers goes back to the native core's callbacks, recorded by ToNativeCore.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowPxEmbedNative.class, MSDKScriptVMManagerTest.ToNativeCore.class})
public class MSDKScriptVMManagerTest {
    private static final List<String> received = Collections.synchronizedList(new ArrayList<String>());

    /** Records what MSDKVMListener hands to the native core's callbacks. */
    @Implements(MSDKAdapterHelper.class)
    public static class ToNativeCore {
        @Implementation
        protected static void returnMessageToCpp(long callbackPtr, String message) {
            received.add(callbackPtr + " message " + message);
        }

        @Implementation
        protected static void onVMInitCallback(long callbackPtr, boolean isSuccess, String message) {
            received.add(callbackPtr + " init " + isSuccess + " " + message);
        }
    }

    /**
     * The VM thread ticks for the rest of the run; with the scripts marked as not loaded again it
     * sends nothing, and the engine log listener MSDK added is taken away.
     */
    @Rule
    public final MSDKStaticState msdkState = new MSDKStaticState();

    @Test
    public void vmLoadsTheAssetScriptsAndExchangesMessages() throws Exception {
        ShadowPxEmbedNative.calls.clear();
        // Before any activity is registered loadVM reports a failed init, and a later loadVM still starts.
        received.clear();
        MSDKPlatform.releaseActivity();
        MSDKScriptVMManager.loadVM(new MSDKVMListener(7, 8));
        assertEquals(Collections.singletonList("8 init false no current activity"), received);
        MSDKPlatform.setActivityCur(Robolectric.buildActivity(PocketActivity.class).create().start().resume().get());
        received.clear();
        MSDKPIXMessageUtils.sendMsgToJs("seq-1", "login", Collections.singletonMap("channel", "WeChat"));

        Thread vmThread = new Thread(() -> {
            MSDKScriptVMManager.startUp();
            MSDKScriptVMManager.loadVM(new MSDKVMListener(7, 8));
        });
        vmThread.setDaemon(true);
        vmThread.start();
        List<String> created = awaitCalls("VMCreate ", 1);
        int vm = Integer.parseInt(created.get(0).substring("VMCreate ".length()));
        assertEquals("the core module first, the verifier last",
                Arrays.asList("VMDoFile " + vm + " asset://msdkpix/MSDKPIXCore", "VMDoFile " + vm + " asset://verifier"),
                awaitCalls("VMDoFile " + vm + " ", 2));
        assertEquals("kept until the scripts are loaded", 0, ShadowPxEmbedNative.calls("VMSendMessage ").size());

        PxEmbedNative.CallJavaVmOnMessage(vm, "All msdk js are loaded");
        PxEmbedNative.CallJavaVmOnMessage(vm, "{\"module\":\"game\"}");
        shadowOf(Looper.getMainLooper()).idle();

        List<String> modules = new ArrayList<>();
        for (int i = 0; i < 500 && !modules.containsAll(Arrays.asList("login", "MSDKPIXVerify")); i++) {
            Thread.sleep(10);
            modules.clear();
            for (String call : ShadowPxEmbedNative.calls("VMSendMessage " + vm + " ")) {
                JSONObject message = new JSONObject(call.substring(call.indexOf('{')));
                modules.add(message.getString("module"));
                if ("login".equals(message.getString("module"))) {
                    assertEquals("seq-1", message.getString("seqID"));
                    assertEquals("{\"channel\":\"WeChat\"}", message.getString("data"));
                }
            }
        }
        // the cached message goes from the scripts' up-call, the verify message from the VM thread's
        // next tick: either may come first
        assertTrue("the cached message and the verify message the tick loop sends",
                modules.containsAll(Arrays.asList("login", "MSDKPIXVerify")));
        assertTrue(MSDKPIXInit.isLoadLibDone());
        assertEquals(Arrays.asList("8 init true success", "7 message {\"module\":\"game\"}"), received);
    }

    /** Waits for the VM thread to hand count calls starting with prefix to the native side. */
    private static List<String> awaitCalls(String prefix, int count) throws InterruptedException {
        for (int i = 0; i < 500 && ShadowPxEmbedNative.calls(prefix).size() < count; i++) {
            Thread.sleep(10);
        }
        return ShadowPxEmbedNative.calls(prefix);
    }

    @Test
    public void hotUpdateAsksTheConfiguredHostAndGivesNothingWhenItsVmFails() throws Exception {
        Robolectric.buildActivity(PocketActivity.class).create();
        MSDKPIXHotUpdateManager.initParams();
        JSONObject params = new JSONObject(MSDKPIXHotUpdateManager.getHotUpdateParams("Core", "MSDKPIXCore", "asset://msdkpix/MSDKPIXCore"));
        assertEquals("asset://msdkpix/MSDKPIXCore", params.getString("presetAssetsPath"));
        assertEquals("12", params.getString("gameid"));
        assertTrue("MSDK_PIX_FAAS_HOST is empty", params.getString("requestCGI").startsWith("/backend_polaris/?namespace=Faas"));
        assertNull("no loader VM answers, so loadVM keeps the asset copy", MSDKPIXHotUpdateManager.HotUpdate(params.toString(), 1000));
    }
}
