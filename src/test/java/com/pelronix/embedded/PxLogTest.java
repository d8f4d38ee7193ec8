package com.pelronix.embedded;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.util.Log;

import com.pelronix.embedded.Native.PxEmbedNative;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** The engine's log and clipboard calls. */
@RunWith(RobolectricTestRunner.class)
public class PxLogTest {
    private static final String TAG = "[PelroNix Embedded Java]";
    private Activity mActivity;

    @Before
    public void setUp() {
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals(0, PxEmbedMgr.StartUp(mActivity, 20, "key"));
        ShadowLog.clear();
    }

    @After
    public void tearDown() {
        PxLog.SwitchJniLogType(EPxLogLevelType.EPxLogLevelDebug, true);
        PxLog.SwitchJniLogGroup(EPxLogGroupType.EPxLogGroupScript, true);
    }

    private List<String> logcat() {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(TAG)) {
            lines.add(item.type + " " + item.msg);
        }
        return lines;
    }

    @Test
    public void jniLogsLandInLogcat() throws Exception {
        assertTrue(PxEmbedNative.CallJavaMgrLog(1, 2, "script failed"));
        assertTrue(PxEmbedNative.CallJavaMgrLog(9, 9, "unknown codes"));
        Thread worker = new Thread(() -> {
            try {
                PxEmbedNative.CallJavaMgrLog(2, 1, "from worker");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        worker.start();
        worker.join();
        assertEquals(2, logcat().size());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[" + Log.ERROR + " [EPxLogGroupScript][EPxLogLevelError] script failed, "
                + Log.INFO + " [EPxLogGroupCore][EPxLogLevelLog] unknown codes, "
                + Log.WARN + " [EPxLogGroupJni][EPxLogLevelWarn] from worker]", logcat().toString());
    }

    @Test
    public void switchesAndListenersDecideWhereLogsGo() throws Exception {
        PxLog.SwitchJniLogType(EPxLogLevelType.EPxLogLevelDebug, false);
        PxLog.SwitchJniLogGroup(EPxLogGroupType.EPxLogGroupScript, false);
        assertFalse(PxEmbedNative.CallJavaMgrLog(0, 3, "debug off"));
        assertFalse(PxEmbedNative.CallJavaMgrLog(1, 0, "script off"));
        assertTrue(PxEmbedNative.CallJavaMgrLog(0, 0, "core on"));
        assertEquals(1, logcat().size());

        List<String> heard = new ArrayList<>();
        IPxLogListener listener = PxLog.AddLogListener((group, level, text) -> heard.add(group + " " + level + " " + text));
        PxEmbedNative.CallJavaMgrLog(2, 2, "to listener");
        PxLog.RemoveLogListener(listener);
        assertEquals("[EPxLogGroupJni EPxLogLevelError to listener]", heard.toString());
        assertEquals(1, logcat().size());
    }

    @Test
    public void clipboardCallsUseTheSystemClipboard() throws Exception {
        ClipboardManager clipboard = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        PxEmbedNative.CallJavaViewSetClipboardText(1, "copied");
        assertEquals("copied", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        clipboard.setPrimaryClip(ClipData.newPlainText(null, "pasted"));
        assertEquals("pasted", PxEmbedNative.CallJavaViewGetClipboardText(1));
        String[] off = new String[1];
        Thread worker = new Thread(() -> {
            off[0] = PxEmbedNative.CallJavaViewGetClipboardText(1);
            PxEmbedNative.CallJavaViewSetClipboardText(1, "ignored");
        });
        worker.start();
        worker.join();
        assertEquals("", off[0]);
        assertEquals("pasted", PxEmbedNative.CallJavaViewGetClipboardText(1));
    }
}
