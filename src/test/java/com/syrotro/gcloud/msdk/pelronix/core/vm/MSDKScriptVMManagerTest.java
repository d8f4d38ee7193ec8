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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The native core starts MSDK's script VM on its own thread with startUp and loadVM. The engine
 * under the VM is native: its shadow hands out the VM id and records the scripts loaded and the
 * messages sent, and the test posts the scripts' messages through the engine's up-call.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPxEmbedNative.class)
public class MSDKScriptVMManagerTest {
    private final List<String> received = Collections.synchronizedList(new ArrayList<String>());

    /**
     * The VM thread ticks for the rest of the run; with the scripts marked as not loaded again it
     * sends nothing, and the engine log listener MSDK added is taken away.
     */
    @Rule
    public final MSDKStaticState msdkState = new MSDKStaticState();

    @Test
    public void vmLoadsTheAssetScriptsAndExchangesMessages() throws Exception {
        ShadowPxEmbedNative.calls.clear();
        MSDKPlatform.setActivityCur(Robolectric.buildActivity(PocketActivity.class).create().start().resume().get());
        MSDKVMListener.vmListener = new IMSDKVMListener() {
            @Override
            public void onReceiveMessage(String message) {
                received.add("message " + message);
            }

            @Override
            public void onVmInitComplete(boolean isSuccess, String message) {
                received.add("init " + isSuccess + " " + message);
            }
        };
        MSDKPIXMessageUtils.sendMsgToJs("seq-1", "login", Collections.singletonMap("channel", "WeChat"));

        Thread vmThread = new Thread(() -> {
            MSDKScriptVMManager.startUp();
            MSDKScriptVMManager.loadVM(new MSDKVMListener(0, 0));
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
        for (int i = 0; i < 500 && !modules.contains("MSDKPIXVerify"); i++) {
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
        assertTrue("the cached message, then the verify message the tick loop sends",
                modules.indexOf("login") >= 0 && modules.indexOf("login") < modules.indexOf("MSDKPIXVerify"));
        assertTrue(MSDKPIXInit.isLoadLibDone());
        assertEquals(Arrays.asList("init true success", "message {\"module\":\"game\"}"), received);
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
