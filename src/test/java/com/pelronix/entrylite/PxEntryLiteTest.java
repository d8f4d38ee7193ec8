package com.pelronix.entrylite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.pelronix.embedded.IPxVmListener;
import com.pelronix.embedded.PxView;
import com.pelronix.embedded.PxVm;
import com.pelronix.embedded.Native.NativeSide;
import com.pelronix.embedded.Native.PxEmbedNative;
import com.syrotro.gcloud.msdk.api.pxvm.MSDKPxVM;
import com.syrotro.gcloud.msdk.pelronix.core.MSDKPlatform;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * OpenUrl entered through MSDK's MSDKPxVM.openUrl, which reaches PxEntryLite by reflection and
 * hands results to its observer; the test then plays the openplatform SDK: its messages come in
 * through CmdDispatcher.OnMessageToEntry and its windows through PxEmbedNative.CallJavaVmOnExternalOpen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowOpenPlatformMgr.class)
public class PxEntryLiteTest {
    private static final int VM = 11;
    private final List<String> mResults = new ArrayList<>();
    private Activity mActivity;

    @Before
    public void setUp() {
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        MSDKPlatform.setActivityCur(mActivity);
        MSDKPxVM.setPxViewObserver(ret -> mResults.add(ret.requestId + " " + ret.retCode + " " + ret.retMsg + " " + ret.message));
        ShadowOpenPlatformMgr.sent.clear();
    }

    @After
    public void tearDown() {
        MSDKPxVM.setPxViewObserver(null);
        MSDKPlatform.setActivityCur(null);
    }

    /** The id of the last request OpenUrl queued (MSDKPxVM.openUrl drops OpenUrl's return value). */
    private static int lastRequestId() throws Exception {
        Field id = LiteClient.class.getDeclaredField("gReqId");
        id.setAccessible(true);
        return id.getInt(null);
    }

    /**
     * The E2S_EXEC_URL requests from the given id on sent to the SDK, as "requestId url" (earlier
     * tests may leave requests queued in the process).
     */
    private static List<String> urlRequests(int fromId) throws Exception {
        List<String> out = new ArrayList<>();
        for (String message : new ArrayList<>(ShadowOpenPlatformMgr.sent)) {
            JSONObject msg = new JSONObject(message);
            if (msg.getInt("cmd") == 70001 && msg.getJSONObject("args").getInt("requestId") >= fromId) {
                out.add(msg.getJSONObject("args").getInt("requestId") + " " + msg.getJSONObject("args").getString("url"));
            }
        }
        return out;
    }

    static void toEntry(String message) throws Exception {
        Method entry = CmdDispatcher.class.getDeclaredMethod("OnMessageToEntry", String.class);
        entry.setAccessible(true);
        entry.invoke(null, message);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The SDK VM's window open, as the library calls it for the VM that StartUpSdkVM made. */
    static int sdkOpensWindow(String url) throws Exception {
        Field vm = OpenPlatformMgr.class.getDeclaredField("gSdkVm");
        vm.setAccessible(true);
        Field listener = PxVm.class.getDeclaredField("mIPxVmListener");
        listener.setAccessible(true);
        NativeSide.bindVm(VM, (IPxVmListener) listener.get(vm.get(null)));
        return PxEmbedNative.CallJavaVmOnExternalOpen(VM, 1, url, "_blank", "", false);
    }

    @Test
    public void openUrlOpensGameletWindowAndReportsResults() throws Exception {
        int before = lastRequestId();
        MSDKPxVM.openUrl("https://gamelet.local/good");
        int good = lastRequestId();
        MSDKPxVM.openUrl("gamelet:bad");
        int bad = lastRequestId();
        assertEquals(before + 1, good);
        assertEquals(good + 1, bad);
        assertTrue(OpenPlatformMgr.IsSdkVMStartUp());

        toEntry("{\"cmd\":40001}");
        assertTrue(OpenPlatformMgr.IsSdkAvailable());
        assertEquals("each request reaches the SDK once it is up", Arrays.asList(good + " https://gamelet.local/good", bad + " gamelet:bad"),
                urlRequests(good));
        int viewId = sdkOpensWindow("https://gamelet.local/good");
        ViewWrapper window = ViewWrapperMgr.GetViewWrapperByViewId(viewId);
        PxView view = window.GetPxView();
        assertSame(mActivity.getWindow().getDecorView(), view.getParent());

        toEntry("{\"cmd\":40006,\"args\":{\"requestId\":" + good + ",\"code\":0}}");
        toEntry("{\"cmd\":40006,\"args\":{\"requestId\":" + bad + ",\"code\":2,\"msg\":\"invalid url\"}}");
        toEntry("{\"cmd\":40006,\"args\":{\"requestId\":" + bad + ",\"code\":0}}");
        assertEquals("[" + good + " 0 success {\"code\":0}, " + bad + " 9999 the page reported a failure {\"code\":2,\"msg\":\"invalid url\"}]",
                mResults.toString());
    }

    @Test
    public void openUrlRefusesWithoutMainThreadOrActivity() throws Exception {
        int[] off = new int[1];
        Thread worker = new Thread(() -> off[0] = PxEntryLite.OpenUrl("https://gamelet.local/a"));
        worker.start();
        worker.join();
        assertEquals(EOpenUrlErrorCode.NOT_IN_MAIN_THREAD.getValue(), off[0]);

        PxEntryLite.SetActivity(null);
        assertEquals(EOpenUrlErrorCode.ACTIVITY_NOT_SET.getValue(), PxEntryLite.OpenUrl("https://gamelet.local/a"));
    }
}
