package com.syrotro.gcloud.msdk.pelronix.bugly;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.syrotro.gcloud.msdk.api.crash.MSDKCrash;
import com.tencent.bugly.crashreport.CrashReport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;

/**
 * The Bugly hook asks MSDK's native core for the crash attachments and adds them to the report.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MSDKBuglyCrashUtilsTest.NativeCrash.class)
public class MSDKBuglyCrashUtilsTest {
    /** The native core's attachments, as its library would answer. */
    @Implements(MSDKCrash.class)
    public static class NativeCrash {
        static String message;
        static byte[] binary;

        @Implementation
        public static String attachmentMessageForException() {
            return message;
        }

        @Implementation
        public static byte[] attachmentForException() {
            return binary;
        }
    }

    @After
    public void clearAttachments() {
        NativeCrash.message = null;
        NativeCrash.binary = null;
    }

    @Test
    public void crashReportCarriesTheCoreAttachments() {
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy();
        MSDKBuglyCrashUtils.setCrashHandleCallback(strategy);
        CrashReport.CrashHandleCallback callback = strategy.getCrashHandleCallback();

        NativeCrash.message = "scene=lobby";
        NativeCrash.binary = new byte[]{1, 2, 3};
        assertEquals(Collections.singletonMap("extmsg", "scene=lobby"), callback.onCrashHandleStart(2, "SIGSEGV", "fault", "#00 pc"));
        assertArrayEquals(new byte[]{1, 2, 3}, callback.onCrashHandleStart2GetExtraDatas(2, "SIGSEGV", "fault", "#00 pc"));

        // nothing from the core: an empty map and no binary
        NativeCrash.message = "";
        NativeCrash.binary = new byte[0];
        assertEquals(Collections.emptyMap(), callback.onCrashHandleStart(0, "java.lang.NullPointerException", "npe", "at A"));
        assertNull(callback.onCrashHandleStart2GetExtraDatas(0, "java.lang.NullPointerException", "npe", "at A"));
    }
}
