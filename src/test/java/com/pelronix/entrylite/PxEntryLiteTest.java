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

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * OpenUrl entered as MSDK's MSDKPxVM enters it (by reflection, with a proxy listener); the test
 * then plays the openplatform SDK: its messages come in through CmdDispatcher.OnMessageToEntry and
 * its windows through PxEmbedNative.CallJavaVmOnExternalOpen.
 */
@RunWith(RobolectricTestRunner.class)
public class PxEntryLiteTest {
    private static final int VM = 11;
    private final List<String> mResults = new ArrayList<>();
    private Activity mActivity;
    private Class<?> mEntry;

    @Before
    public void setUp() throws Exception {
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        mEntry = Class.forName("com.pelronix.entrylite.PxEntryLite");
        Class<?> listener = Class.forName("com.pelronix.entrylite.IPxEntryLiteListener");
        Object proxy = Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{listener},
                (p, method, args) -> {
                    mResults.add(args[0] + " " + args[1]);
                    return null;
                });
        mEntry.getMethod("SetEventListener", listener).invoke(null, proxy);
        setActivity(mActivity);
    }

    private void setActivity(Activity activity) throws Exception {
        mEntry.getMethod("SetActivity", Activity.class).invoke(null, activity);
    }

    private int openUrl(String url) throws Exception {
        return (int) mEntry.getMethod("OpenUrl", String.class).invoke(null, url);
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
        int good = openUrl("https://gamelet.local/good");
        int bad = openUrl("gamelet:bad");
        assertTrue(good > 0);
        assertEquals(good + 1, bad);
        assertTrue(OpenPlatformMgr.IsSdkVMStartUp());

        toEntry("{\"cmd\":40001}");
        assertTrue(OpenPlatformMgr.IsSdkAvailable());
        int viewId = sdkOpensWindow("https://gamelet.local/good");
        ViewWrapper window = ViewWrapperMgr.GetViewWrapperByViewId(viewId);
        PxView view = window.GetPxView();
        assertSame(mActivity.getWindow().getDecorView(), view.getParent());

        toEntry("{\"cmd\":40006,\"args\":{\"requestId\":" + good + ",\"code\":0}}");
        toEntry("{\"cmd\":40006,\"args\":{\"requestId\":" + bad + ",\"code\":2,\"msg\":\"invalid url\"}}");
        toEntry("{\"cmd\":40006,\"args\":{\"requestId\":" + bad + ",\"code\":0}}");
        assertEquals("[" + good + " {\"code\":0}, " + bad + " {\"code\":2,\"msg\":\"invalid url\"}]", mResults.toString());
    }

    @Test
    public void openUrlRefusesWithoutMainThreadOrActivity() throws Exception {
        int[] off = new int[1];
        Thread worker = new Thread(() -> {
            try {
                off[0] = openUrl("https://gamelet.local/a");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        worker.start();
        worker.join();
        assertEquals(EOpenUrlErrorCode.NOT_IN_MAIN_THREAD.getValue(), off[0]);

        setActivity(null);
        assertEquals(EOpenUrlErrorCode.ACTIVITY_NOT_SET.getValue(), openUrl("https://gamelet.local/a"));
        assertTrue(mResults.isEmpty());
    }
}
