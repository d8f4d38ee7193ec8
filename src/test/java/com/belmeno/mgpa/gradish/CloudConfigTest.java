package com.belmeno.mgpa.gradish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.belmeno.mgpa.function.BiLinkHelper;

import java.net.InetAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowTelemetryReporter.class)
public class CloudConfigTest {
    private final MockWebServer server = new MockWebServer();
    private final List<String> cloudRequests = new CopyOnWriteArrayList<>();
    private volatile String reply;

    @Before
    public void setUp() throws Exception {
        HelperState.reset();
        PreDownloadConfigUpdater.lastCheckTime = 0;
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (!"/cloudctrl/cloud_ctrl_v2".equals(request.getPath())) {
                    return new MockResponse().setResponseCode(404);
                }
                cloudRequests.add(request.getBody().readUtf8());
                return new MockResponse().setBody(reply);
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        RuntimeEnvironment.getApplication().getSharedPreferences("tgpa", Context.MODE_PRIVATE).edit()
                .putString("domain", server.url("").toString().replaceAll("/$", "")).commit();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
    }

    @Test
    public void theMainScreenFetchesTheConfigOnceADayAndItsSwitchesTakeEffect() throws Exception {
        reply = HelperState.reply("{\"switch\":{\"keepAlive\":true,\"screenRecord\":true,\"thermalMonitor\":true,"
                + "\"biLink\":true},\"config\":{\"biLink\":{\"port\":7}}}");
        assertFalse(BiLinkHelper.isFuncOpen());

        TelemetryReporter.getInstance().postData("3", "1");
        await(BiLinkHelper::isFuncOpen);
        TelemetryReporter.getInstance().postData("3", "2");
        Thread.sleep(200);

        assertEquals(1, cloudRequests.size());
        assertTrue(cloudRequests.get(0), cloudRequests.get(0).contains("pkg_name=com.tencent.pocket"));
        AppConfigHolder.Config config = AppConfigHolder.getInstance().config;
        assertTrue(config.keepAliveEnabled && config.screenRecordEnabled && config.thermalMonitorOpen);
        assertEquals(7, BiLinkHelper.getConfig().getJSONObject("config").getJSONObject("biLink").getInt("port"));
    }

    @Test
    public void otherScenesDoNotAskAndABadReplyKeepsTheDefaults() throws Exception {
        reply = "{\"ret\":2,\"data\":\"{}\"}";
        TelemetryReporter.getInstance().postData("3", "3");
        Thread.sleep(200);
        assertTrue(cloudRequests.isEmpty());

        TelemetryReporter.getInstance().postData("3", "2");
        await(() -> !cloudRequests.isEmpty());
        Thread.sleep(200);

        assertEquals(1, cloudRequests.size());
        assertFalse(AppConfigHolder.getInstance().config.keepAliveEnabled);
        assertTrue(FeatureSwitch.isSceneReportEnabled());
        assertEquals(DownloadResult.VMP_DATA_ERROR, new ConfigParser().parse("not json"));
        assertEquals(DownloadResult.VMP_DATA_ERROR, new ConfigParser().parse(HelperState.reply("{\"config\":{}}")));
        assertEquals(0, BiLinkHelper.getConfig().length());
    }
}
