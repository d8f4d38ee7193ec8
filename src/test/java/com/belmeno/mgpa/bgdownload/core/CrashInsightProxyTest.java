package com.belmeno.mgpa.bgdownload.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belmeno.mgpa.toolkit.util.AppUtil;
import com.uqm.crashsight.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CrashInsightProxyTest {
    @Test
    public void initSetsUpTheIntegratedCrashSdkAndHandsItExceptions() {
        AppUtil.init(RuntimeEnvironment.getApplication());
        CrashReport.calls.clear();

        CrashInsightProxy.init(RuntimeEnvironment.getApplication(), true);
        CrashInsightProxy.reportException(new IllegalStateException("disk full"));

        List<String> calls = new ArrayList<>(CrashReport.calls);
        assertEquals(Arrays.asList("setServerUrl https://android.crashsight.qq.com/rqd/pb/async",
                "initCrashReport YOUR_CRASHSIGHT_APP_ID true"), calls.subList(0, 2));
        assertTrue(calls.toString(), calls.subList(2, calls.size() - 1).contains("putUserData crash_insight_id"));
        assertEquals("postException 4 null disk full true", calls.get(calls.size() - 1));
        assertEquals("cs-device-1", CrashInsightProxy.getDeviceId());
    }
}
