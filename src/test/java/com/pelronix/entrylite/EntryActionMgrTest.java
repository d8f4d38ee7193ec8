package com.pelronix.entrylite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.pelronix.embedded.IPxLogListener;
import com.pelronix.embedded.PxEmbedMgr;
import com.pelronix.embedded.PxLog;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Entry actions sent by the SDK (S2E_PERFORM_ENTRY_ACTION) reach their handlers. Their answers go
 * to the native SDK through OpenPlatformMgr.SendMessage, recorded by its shadow; the tests look at
 * what each handler changes and at the answers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowOpenPlatformMgr.class)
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

    /** The E2S_ENTRY_ACTION_CALLBACK answers sent to the SDK, as "actionId succeed errMsg". */
    private static List<String> answers() throws Exception {
        List<String> out = new ArrayList<>();
        for (String message : new ArrayList<>(ShadowOpenPlatformMgr.sent)) {
            JSONObject msg = new JSONObject(message);
            if (msg.getInt("cmd") == 70002) {
                JSONObject args = msg.getJSONObject("args");
                out.add(args.getInt("actionId") + " " + args.getBoolean("succeed") + " " + args.getString("errMsg"));
            }
        }
        return out;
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
        ShadowOpenPlatformMgr.sent.clear();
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
        assertEquals("reopening the SDK answers nothing", Arrays.asList("1 true success", "2 true success"), answers());
    }

    @Test
    public void badMessagesTakeTheErrorPath() throws Exception {
        ViewWrapperMgrTest.action(4, 0, "{\"viewId\":1}");
        assertTrue(logged("PxEntryLite", "EntryActionMgr OnEntryActionMsgReceived error, No value for width"));
        ViewWrapperMgrTest.action(5, 99, "{}");
        ViewWrapperMgrTest.action(6, 3, "{\"viewId\":4321}");
        assertEquals(Arrays.asList("4 false No value for width", "5 false invalid action type", "6 false viewId 4321 not exists"), answers());
        ShadowOpenPlatformMgr.sent.clear();
        PxEntryLiteTest.toEntry("{\"cmd\":40006,\"args\":{\"requestId\":9999}}");
        assertTrue(logged("PxEntryLite", "LiteClient OnResponseMsgReceived reqId 9999 not exists"));
        PxEntryLiteTest.toEntry("{\"cmd\":12345}");
        PxEntryLiteTest.toEntry("not json");
        assertTrue(logged("PxEntryLite", "OnMessageToEntry: not json"));
        assertEquals("unknown commands are dropped without an answer", new ArrayList<String>(), ShadowOpenPlatformMgr.sent);
    }
}
