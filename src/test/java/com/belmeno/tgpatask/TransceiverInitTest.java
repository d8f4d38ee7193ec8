package com.belmeno.tgpatask;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** init reads the cloud control (cached file or cloud_ctrl) and its switches take effect. */
@RunWith(RobolectricTestRunner.class)
public class TransceiverInitTest {
    private TgpaFixture fx;
    private final Application app = RuntimeEnvironment.getApplication();
    private final TransceiverManager manager = TransceiverManager.getInstance();

    @Before
    public void setUp() throws Exception {
        fx = new TgpaFixture();
    }

    @After
    public void tearDown() throws Exception {
        fx.close();
    }

    @Test
    public void initFetchesCloudControlAndItsSwitchesOpenTheTaskLoop() throws Exception {
        fx.json("cloudctrl/cloud_ctrl", TgpaFixture.cloudCtrl("", "", -1));
        fx.json("enq/probe_server", "{\"code\":0,\"ip\":\"127.0.0.1\",\"task\":[]}");
        manager.setTaskConfig(fx.taskConfig());

        assertEquals(-1, manager.start());
        manager.init("user-1", "https://" + fx.host(), app);

        TgpaFixture.await("cloud control", () -> manager.getControlConfig().getTaskAvailable());
        RecordedRequest ctrl = fx.requestsTo("cloudctrl/cloud_ctrl").get(0);
        assertEquals("POST", ctrl.getMethod());
        String form = ctrl.getBody().readUtf8();
        assertTrue(form, form.startsWith("sdk_type=task&plat_type=Android&pkg_name=" + app.getPackageName()));
        assertTrue(form, form.endsWith("&open_id=user-1"));
        assertEquals(1, TgpaFixture.reported("ENQ_init").size());

        assertEquals(0, manager.start());
        TgpaFixture.await("probe_server", () -> fx.requestsTo("enq/probe_server").size() == 1);
        TgpaFixture.await("ENQ_sdk", () -> TgpaFixture.reported("ENQ_sdk").size() == 1);
        assertTrue(TgpaFixture.reported("ENQ_sdk").get(0).contains("response_code=0"));
    }

    @Test
    public void cachedControlFileReplacesTheRequestAndStartsTheLoopAtOnce() throws Exception {
        TgpaFixture.writeCachedControl(app, TgpaFixture.cloudCtrl("", "", 0));
        fx.routes.put("enq/probe_server", r -> new MockResponse().setResponseCode(500));
        manager.setTaskConfig(fx.taskConfig());

        manager.initByXid("x", fx.host(), app);

        assertTrue(manager.getControlConfig().getTaskAvailable());
        TgpaFixture.await("probe_server", () -> fx.requestsTo("enq/probe_server").size() == 1);
        assertTrue(fx.requestsTo("cloudctrl/cloud_ctrl").isEmpty());
        assertEquals("start", manager.scene);
        TgpaFixture.await("ENQ_sdk", () -> TgpaFixture.reported("ENQ_sdk").size() > 0);
        assertTrue(TgpaFixture.reported("ENQ_sdk").get(0), TgpaFixture.reported("ENQ_sdk").get(0).contains("http_code=500"));
    }

    @Test
    public void switchedOffControlKeepsTheLoopClosed() throws Exception {
        fx.json("cloudctrl/cloud_ctrl", "{\"ret\":0,\"data\":{\"switch\":{\"transceiver\":false,\"transceiverTask\":true},\"config\":{}}}");
        manager.init("user-1", fx.host(), app);

        TgpaFixture.await("cloud control", () -> fx.requestsTo("cloudctrl/cloud_ctrl").size() == 1);
        Thread.sleep(200);
        assertFalse(manager.getControlConfig().getTaskAvailable());
        assertEquals(-1, manager.start());
        assertTrue(fx.requestsTo("enq/probe_server").isEmpty());
    }
}
