package com.tencent.gcloud.gpm;

import android.content.Context;

import com.tencent.gcloud.gpm.apm.ApmModule;
import com.tencent.gcloud.gpm.cloudcontrol.APMCCStrategy;
import com.tencent.gcloud.gpm.portal.GPMAgent;

import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockWebServer;

/**
 * Shared set-up of the GPM tests. The report layer keeps its url for the process, so every test
 * uses the one local server started here.
 */
public final class GpmTestSupport {
    public static final String APP_ID = "gpm_test_app";
    private static MockWebServer sServer;

    private GpmTestSupport() {
    }

    public static synchronized MockWebServer server() throws Exception {
        if (sServer == null) {
            sServer = new MockWebServer();
            sServer.start(InetAddress.getByName("127.0.0.1"), 0);
        }
        return sServer;
    }

    /** Takes every request still queued at the server, so a test starts with none. */
    public static void drain() throws Exception {
        while (server().takeRequest(1, java.util.concurrent.TimeUnit.MILLISECONDS) != null) {
        }
    }

    /** Field of an object, or static field when target is a Class. */
    public static <T> T field(Object target, String name) throws Exception {
        Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        @SuppressWarnings("unchecked") T value = (T) f.get(target instanceof Class ? null : target);
        return value;
    }

    /**
     * Starts the agent the way the engine does, with the report url pointed at the local server
     * and the debug marker file present, then plays the part of the native library: it switches
     * the APM cloud-control flags on (native code fills these fields through JNI) and runs the
     * module init that the agent's loop skipped while they were off. Sampling intervals named in
     * zeroIntervals (APMCCStrategy fields) are set to 0, as cloud control does to turn one off.
     */
    public static ApmModule startApm(GPMAgent agent, Context context, String... zeroIntervals) throws Exception {
        GPMAgent.SetPerfSightUploadURL(server().url("/").toString().replaceAll("/$", ""));
        new File(context.getFilesDir(), "__apmtmode").createNewFile();
        agent.initContext(context, APP_ID, "channel", true, 2);
        List<?> modules = field(agent, "mSDKKitList");
        ApmModule apm = (ApmModule) modules.get(0);
        APMCCStrategy cc = (APMCCStrategy) apm.getCCStrategy();
        // Only the switches the tested calls read; x86 collection so that x86 hosts pass init too.
        for (String flag : new String[]{"mEnabledModule", "mEnabledInitFunc", "mEnabledLevelFunc",
                "mEnabledTagFunc", "mEnabledDCLSFunc", "mExnableArchx86"}) {
            Field f = APMCCStrategy.class.getDeclaredField(flag);
            f.setAccessible(true);
            f.setBoolean(cc, true);
        }
        for (String interval : zeroIntervals) {
            Field f = APMCCStrategy.class.getDeclaredField(interval);
            f.setAccessible(true);
            f.setInt(cc, 0);
        }
        apm.setContext(context);
        apm.initContext(APP_ID, "channel", true);
        return apm;
    }

    /** Messages that reached the Unity stand-in since the test began. */
    public static List<String> unityMessages() {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            out.add(item.msg);
        }
        return out;
    }
}
