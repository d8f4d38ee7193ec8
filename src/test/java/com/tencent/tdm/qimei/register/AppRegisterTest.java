package com.tencent.tdm.qimei.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.tencent.tdm.qimei.device.DeviceInfo;
import com.tencent.tdm.qimei.idsource.IdCacheManager;
import com.tencent.tdm.qimei.report.ReportManager;
import com.tencent.tdm.qimei.storage.AppStorage;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class AppRegisterTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private DeviceInfo info;

    @Before
    public void startSdk() {
        info = new DeviceInfo(app);
        DeviceInfo.instance = info;
        IdCacheManager.instance = null;
        AppRegister.instances.clear();
    }

    @After
    public void stopSdk() {
        DeviceInfo.instance = null;
        IdCacheManager.instance = null;
        ReportManager.getInstance().serverUrl = null;
    }

    /** Waits for the background write of the answer and returns its stored time. */
    private static long awaitStored(String key, String value, long notBefore) throws InterruptedException {
        AppStorage storage = AppStorage.getInstance(key);
        for (int i = 0; i < 1000 && !(storage.getString("tn").equals(value) && storage.getLong("t_s_t") >= notBefore); i++) {
            Thread.sleep(10);
        }
        assertEquals(value, storage.getString("tn"));
        long stored = storage.getLong("t_s_t");
        assertTrue(stored >= notBefore && stored <= System.currentTimeMillis());
        return stored;
    }

    @Test
    public void registersStoresAndRenewsAfter24Hours() throws Exception {
        info.vendorId = "oaid-reg";
        long before = System.currentTimeMillis();
        String qimei = AppRegister.getInstance("ar-key").getQimei();

        JSONObject packet = new JSONObject(qimei);
        assertEquals("ar-key", packet.getString("appKey"));
        assertEquals("register", packet.getString("cmd"));
        assertEquals(1, packet.getInt("cmdId"));
        assertEquals("oaid-reg", packet.getString("deviceId"));
        assertEquals("1", packet.getJSONObject("payload").getString("crypt"));
        assertEquals("ar-key", packet.getJSONObject("payload").getString("appKey"));
        long stored = awaitStored("ar-key", qimei, before);

        // A new register reads the stored answer while it is younger than 24 hours.
        AppRegister.instances.clear();
        AppStorage.getInstance("ar-key").putString("tn", "{\"stored\":1}");
        assertEquals("{\"stored\":1}", AppRegister.getInstance("ar-key").getQimei());

        // An oversized stored answer is dropped and replaced by a new registration.
        AppRegister.instances.clear();
        AppStorage.getInstance("ar-key").putString("tn", "x".repeat(8193));
        assertEquals(qimei, AppRegister.getInstance("ar-key").getQimei());
        awaitStored("ar-key", qimei, stored);

        // Older than 24 hours, it registers again.
        AppRegister.instances.clear();
        AppStorage.getInstance("ar-key").putLong("t_s_t", System.currentTimeMillis() - 25 * 3600000L);
        long renewal = System.currentTimeMillis();
        assertEquals(qimei, AppRegister.getInstance("ar-key").getQimei());
        awaitStored("ar-key", qimei, renewal);

        // After an app update the stored answer is sent back for a fresh registration.
        AppRegister.instances.clear();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).lastUpdateTime =
                System.currentTimeMillis() + 60000L;
        JSONObject renewed = new JSONObject(AppRegister.getInstance("ar-key").getQimei());
        assertEquals("oaid-reg", renewed.getJSONObject("payload").getString("deviceId"));
    }

    @Test
    public void emptyAnswerIsReported() throws Exception {
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse());
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        ReportManager.getInstance().serverUrl = "http://127.0.0.1:" + server.getPort() + "/report";
        try {
            // No OAID on this device: nothing to register under.
            AppRegister register = AppRegister.getInstance("ar-empty");
            assertEquals("", register.getQimei());

            RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
            assertEquals("POST", request.getMethod());
            assertEquals("/report/v2", request.getPath());
            JSONObject body = new JSONObject(request.getBody().readUtf8());
            assertEquals("1010", body.getString("6"));
            assertEquals("3", body.getString("7"));
            assertEquals("ar-empty", body.getString("appKey"));
        } finally {
            server.shutdown();
        }
    }
}
