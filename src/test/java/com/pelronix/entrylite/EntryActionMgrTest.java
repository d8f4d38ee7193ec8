package com.pelronix.entrylite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.pelronix.embedded.IPxLogListener;
import com.pelronix.embedded.PxEmbedMgr;
import com.pelronix.embedded.PxLog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Entry actions sent by the SDK (S2E_PERFORM_ENTRY_ACTION) reach their handlers. Their answers go
 * to the native SDK through OpenPlatformMgr.SendMessage, which the native stand-in does not show;
 * the tests look at what each handler changes.
 */
@RunWith(RobolectricTestRunner.class)
public class EntryActionMgrTest {
    private String mNativeFont;
    private String mSystemFont;
    private final List<String> mPxLog = new ArrayList<>();
    private final IPxLogListener mLogListener = (group, level, text) -> mPxLog.add(text);

    private static Object sdkVm() throws Exception {
        Field vm = OpenPlatformMgr.class.getDeclaredField("gSdkVm");
        vm.setAccessible(true);
        return vm.get(null);
    }

    private static boolean logged(String tag, String part) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(part)) return true;
        }
        return false;
    }

    @Before
    public void setUp() {
        mNativeFont = PxEmbedMgr.GetNativeFontDefaultFontFamily();
        mSystemFont = PxEmbedMgr.GetSystemFontDefaultFontFamily();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PxEntryLite.SetActivity(activity);
        assertTrue(PxEntryLite.OpenUrl("https://gamelet.local/game") > 0);
        ShadowLog.clear();
    }

    @After
    public void tearDown() {
        PxLog.RemoveLogListener(mLogListener);
        PxEmbedMgr.SetNativeFontDefaultFontFamily(mNativeFont);
        PxEmbedMgr.SetSystemFontDefaultFontFamily(mSystemFont);
    }

    @Test
    public void eachActionRunsItsHandler() throws Exception {
        PxEntryLiteTest.toEntry("{\"cmd\":40001}");
        assertTrue(OpenPlatformMgr.IsSdkAvailable());
        int viewId = PxEntryLiteTest.sdkOpensWindow("https://gamelet.local/game");

        ViewWrapperMgrTest.action(1, 7, "{\"fontName\":\"DejaVu Sans\"}");
        assertEquals("DejaVu Sans", PxEmbedMgr.GetNativeFontDefaultFontFamily());
        assertEquals("DejaVu Sans", PxEmbedMgr.GetSystemFontDefaultFontFamily());

        PxLog.AddLogListener(mLogListener);
        ViewWrapperMgrTest.action(2, 6, "{\"viewId\":" + viewId + ",\"msg\":\"hello\"}");
        assertTrue(mPxLog.contains("PxSubViewHD PageSendMsg Error not init"));

        Object vm = sdkVm();
        ViewWrapperMgrTest.action(3, 4, "{}");
        assertNotSame(vm, sdkVm());
        assertFalse(OpenPlatformMgr.IsSdkAvailable());
        PxEntryLiteTest.toEntry("{\"cmd\":40001}");
        assertTrue(OpenPlatformMgr.IsSdkAvailable());
    }

    @Test
    public void badMessagesTakeTheErrorPath() throws Exception {
        ViewWrapperMgrTest.action(4, 0, "{\"viewId\":1}");
        assertTrue(logged("PxEntryLite", "EntryActionMgr OnEntryActionMsgReceived error, No value for width"));
        PxEntryLiteTest.toEntry("{\"cmd\":40006,\"args\":{\"requestId\":9999}}");
        assertTrue(logged("PxEntryLite", "LiteClient OnResponseMsgReceived reqId 9999 not exists"));
        PxEntryLiteTest.toEntry("{\"cmd\":12345}");
        PxEntryLiteTest.toEntry("not json");
        assertTrue(logged("PxEntryLite", "OnMessageToEntry: not json"));
    }
}
