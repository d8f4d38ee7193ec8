package com.syrotro.gcloud.msdk.pelronix.core.vm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pelronix.embedded.IPxVmListener;
import com.pelronix.embedded.PxVm;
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
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * The native core starts MSDK's script VM on its own thread with startUp and loadVM. The engine
 * under the VM is native and inert here, so the test plays it: it hands the VM's listener the
 * messages the scripts would post.
 */
@RunWith(RobolectricTestRunner.class)
public class MSDKScriptVMManagerTest {
    private final List<String> received = Collections.synchronizedList(new ArrayList<String>());

    private static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MSDKPIX")) {
            if (item.msg.endsWith(text)) {
                return true;
            }
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    private static Collection<String> queue(String name) throws Exception {
        Field field = MSDKScriptVMManager.class.getDeclaredField(name);
        field.setAccessible(true);
        return (Collection<String>) field.get(null);
    }

    /**
     * The VM thread ticks for the rest of the run; with the scripts marked as not loaded again it
     * sends nothing, and the engine log listener MSDK added is taken away.
     */
    @Rule
    public final MSDKStaticState msdkState = new MSDKStaticState();

    @Test
    public void vmLoadsTheAssetScriptsAndExchangesMessages() throws Exception {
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
        for (int i = 0; i < 300 && !logged("loadModule, uri: asset://msdkpix/MSDKPIXCore"); i++) {
            Thread.sleep(10);
        }
        assertTrue(logged("loadModule, uri: asset://msdkpix/MSDKPIXCore"));
        assertTrue("kept until the scripts are loaded", queue("cacheMsssage").toString().contains("\"module\":\"login\""));

        Field vmField = MSDKScriptVMManager.class.getDeclaredField("vm");
        vmField.setAccessible(true);
        Field listenerField = PxVm.class.getDeclaredField("mIPxVmListener");
        listenerField.setAccessible(true);
        IPxVmListener engineSide = (IPxVmListener) listenerField.get(vmField.get(null));
        engineSide.OnMessage("All msdk js are loaded");
        engineSide.OnMessage("{\"module\":\"game\"}");
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(MSDKPIXInit.isLoadLibDone());
        assertEquals("cached messages went to the VM", 0, queue("cacheMsssage").size());
        assertEquals(2, received.size());
        assertEquals("init true success", received.get(0));
        assertEquals("message {\"module\":\"game\"}", received.get(1));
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
