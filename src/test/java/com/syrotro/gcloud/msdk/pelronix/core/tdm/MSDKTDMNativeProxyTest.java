package com.syrotro.gcloud.msdk.pelronix.core.tdm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.minomex.tdm.MinoMex;
import com.minomex.tdm.ShadowMinoMex;
import com.syrotro.gcloud.msdk.pelronix.core.common.MSDKFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * MSDK's scripts report through MSDKTDMNativeProxy, which reaches the data-report SDK by
 * reflection; its shadow records what reaches the native reporter.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMinoMex.class)
public class MSDKTDMNativeProxyTest {

    /**
     * The reporter is a process-wide singleton; one made by an earlier test in this sandbox carries
     * no shadow, so the test lets the proxy make its own and puts the old one back afterwards.
     */
    @Rule
    public final ExternalResource freshReporter = new ExternalResource() {
        private Field instance;
        private Object before;

        @Override
        protected void before() throws Exception {
            instance = MinoMex.class.getDeclaredField("mInstance");
            instance.setAccessible(true);
            before = instance.get(null);
            instance.set(null, null);
        }

        @Override
        protected void after() {
            try {
                instance.set(null, before);
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
    };

    @Test
    public void reportsReachTheNativeReporterWithTheirFields() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File dump = new File(context.getFilesDir(), "crash.dmp");
        MSDKFile.writeFile(dump.getPath(), "core", false);
        ShadowMinoMex.reports.clear();
        Map<String, String> info = new HashMap<>();
        info.put("channel", "WeChat");
        info.put("step", "2");

        assertTrue(MSDKTDMNativeProxy.initialize(context));
        MSDKTDMNativeProxy.reportEvent(3, "login", info);
        MSDKTDMNativeProxy.reportBinary(4, "trace", "payload");
        MSDKTDMNativeProxy.reportFile(5, "dump", dump.getPath());
        MSDKTDMNativeProxy.reportFile(6, "dump", new File(context.getFilesDir(), "missing.dmp").getPath());

        for (int i = 0; i < 100 && ShadowMinoMex.reports.size() < 3; i++) {
            Thread.sleep(10);
        }
        Thread.sleep(200);
        List<String> reports = new ArrayList<>(ShadowMinoMex.reports);
        Collections.sort(reports);
        assertEquals("a missing file sends nothing", Arrays.asList("reportBinary 4 trace payload 7", "reportBinary 5 dump core 4",
                "reportEvent 3 login {channel=WeChat, step=2}"), reports);
    }
}
