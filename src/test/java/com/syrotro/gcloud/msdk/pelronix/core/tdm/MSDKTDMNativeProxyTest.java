package com.syrotro.gcloud.msdk.pelronix.core.tdm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.syrotro.gcloud.msdk.pelronix.core.common.MSDKFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MSDKTDMNativeProxyTest {

    private static List<String> msdkProblems() {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MSDKPIX")) {
            if (item.type >= android.util.Log.WARN) {
                out.add(item.msg.substring(item.msg.indexOf("] ") + 2));
            }
        }
        return out;
    }

    @Test
    public void reportsReachMinoMexByReflection() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File dump = new File(context.getFilesDir(), "crash.dmp");
        MSDKFile.writeFile(dump.getPath(), "core", false);
        ShadowLog.clear();

        assertTrue(MSDKTDMNativeProxy.initialize(context));
        MSDKTDMNativeProxy.reportEvent(3, "login", Collections.singletonMap("channel", "WeChat"));
        MSDKTDMNativeProxy.reportBinary(3, "trace", "payload");
        MSDKTDMNativeProxy.reportFile(3, "dump", dump.getPath());
        MSDKTDMNativeProxy.reportFile(3, "dump", new File(context.getFilesDir(), "missing.dmp").getPath());

        for (int i = 0; i < 100 && msdkProblems().size() < 2; i++) {
            Thread.sleep(10);
        }
        Thread.sleep(200);
        assertEquals("only the missing file fails", Arrays.asList("readFileWithReturnByte error: file is not exist, return null",
                "readFile error: byte is null"), msdkProblems());
    }
}
