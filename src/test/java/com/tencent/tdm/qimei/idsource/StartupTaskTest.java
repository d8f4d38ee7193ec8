package com.tencent.tdm.qimei.idsource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.tencent.tdm.qimei.callback.ResultListener;
import com.tencent.tdm.qimei.device.DeviceEnv;
import com.tencent.tdm.qimei.device.DeviceInfo;
import com.tencent.tdm.qimei.deviceid.DeviceIdProviderTest;
import com.tencent.tdm.qimei.storage.AppStorage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class StartupTaskTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Integer> codes = new CopyOnWriteArrayList<>();
    private final ResultListener listener = codes::add;
    private DeviceInfo info;

    @Before
    public void startSdk() {
        info = new DeviceInfo(app);
        DeviceInfo.instance = info;
    }

    @After
    public void stopSdk() {
        DeviceInfo.instance = null;
        DeviceEnv.collectAllowed = true;
        DeviceEnv.collectAllowedKeys.clear();
    }

    private StartupTask task(String key) {
        AppStorage.getInstance(key).putString("is_first", "1");
        return new StartupTask(ProviderState.getInstance(key), listener);
    }

    private void awaitCodes(int count) throws InterruptedException {
        for (int i = 0; i < 500 && codes.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void vendorAnswerEndsThePrefetchWithCode2() throws Exception {
        DeviceIdProviderTest.installCoolpadService(app);
        task("st-answer").run();
        awaitCodes(1);

        assertEquals(List.of(2), codes);
        assertEquals("cp-oaid:" + app.getPackageName(), info.vendorId);
        assertEquals("cp-vaid:" + app.getPackageName(), info.getVaid());

        // The id known from that lookup ends the next prefetch at once, with no timeout to come.
        task("st-known").run();
        assertEquals(List.of(2, 2), codes);
        assertTrue(ProviderState.getInstance("st-known").done);
    }

    @Test
    public void noAnswerWithinTenSecondsEndsItWithCode4() throws Exception {
        DeviceIdProviderTest.installCoolpadService(app);
        task("st-timeout").run();
        // The main looper stays paused, so the service connection is not delivered.
        Thread.sleep(9000);
        assertEquals(List.of(), codes);
        for (int i = 0; i < 300 && codes.isEmpty(); i++) {
            Thread.sleep(10);
        }
        assertEquals(List.of(4), codes);
        assertEquals(10L, info.vendorStatus);
        assertNull(info.vendorId);

        // A late answer keeps its ids but reports nothing more.
        for (int i = 0; i < 300 && info.vendorId == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals("cp-oaid:" + app.getPackageName(), info.vendorId);
        assertEquals(List.of(4), codes);
    }

    @Test
    public void gatesEndThePrefetchAtOnce() throws Exception {
        // No "is_first" stored yet: prefetch does not apply.
        new StartupTask(ProviderState.getInstance("st-first"), listener).run();
        assertEquals(List.of(2), codes);

        DeviceEnv.collectAllowed = false;
        task("st-denied").run();
        assertEquals(List.of(2, 5), codes);
        assertNull(info.vendorId);

        // Allowed for this key alone is enough to go on: the lookup runs (no Coolpad service here).
        DeviceEnv.collectAllowedKeys.add("st-denied");
        task("st-denied").run();
        awaitCodes(3);
        assertEquals(List.of(2, 5, 2), codes);
        assertEquals("", info.vendorId);
    }
}
