package com.belmeno.mgpa.gradish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;

import com.belmeno.mgpa.vendor.VendorBridgeManager;
import com.belmeno.mgpa.vendor.VendorBridgeManagerTest;
import com.belmeno.mgpa.vendor.VendorBridgeManagerTest.TgpaService;
import com.belmeno.mgpa.vendor.VendorKey;
import com.vivo.gamewatch.common.GameWatchManager;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowTelemetryReporter.class)
public class VendorBridgeHelperTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final TgpaService service = new TgpaService("com.belmeno.mgpa.vendorsdk.v2_0.ITGPAServer", 0);

    @Before
    public void setUp() throws Exception {
        HelperState.reset();
    }

    private void connect(String control) throws Exception {
        assertEquals(DownloadResult.VMP_SUCCESS, new ConfigParser().parse(HelperState.reply(control)));
        VendorBridgeHelper.initVendorBridge();
        for (int i = 0; i < 1000 && !VendorBridgeHelper.isConnected(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(VendorBridgeHelper.isConnected());
    }

    @Test
    public void gameDataBeforeAndAfterConnectingReachesTheService() throws Exception {
        VendorBridgeManagerTest.installService(app, "com.belmeno.mgpa.VENDORSDK_SERVER", service);
        // posted by the game while the chain is still looking
        TelemetryReporter.getInstance().postData("1", "58");
        TelemetryReporter.getInstance().postData("3", "1");

        connect("{\"switch\":{\"sceneTransform\":true},\"config\":{\"vendorList\":[\"tgpabinder2\"],"
                + "\"sceneTransform\":{\"1\":\"101\"},\"gameDataFilter\":{\"11\":[\"0\"]},"
                + "\"headerConfig\":{\"userInfo\":\"u\"}}}");
        TelemetryReporter.getInstance().postData("11", "0");
        HashMap<Object, String> more = new HashMap<>();
        more.put(11, "4");
        more.put(3, "2");
        TelemetryReporter.getInstance().postDataMap(more);

        // the start scene, the cached data (scene transformed) and the strategy check as the chain
        // ends, then live data with the users count of 0 filtered out
        assertEquals(new HashSet<>(Arrays.asList("{\"3\":\"0\"}", "{\"1\":\"58\"}", "{\"3\":\"101\"}", "{\"19\":\"0\"}")),
                new HashSet<>(service.gameInfo.subList(0, 4)));
        assertEquals("{\"3\":\"0\"}", service.gameInfo.get(0));
        assertEquals(Collections.singletonList("{\"3\":\"2\",\"11\":\"4\"}"), service.gameInfo.subList(4, service.gameInfo.size()));

        assertEquals("key 6 of gpu", VendorBridgeHelper.querySystemData(VendorKey.DEVICE_TEMP, "gpu"));
        assertEquals("key 7 of ", VendorBridgeHelper.getUniqueId());
        // not a vivo phone: the pre-download switch is the vendor service's
        assertEquals("key 8 of {\"action\":\"getState\"}", VivoPredownloadHelper.dispatch("{\"action\":\"getState\"}"));
    }

    @Test
    public void thermalChangesReachTheGameAtMostOnceInFiveSeconds() throws Exception {
        VendorBridgeManagerTest.installService(app, "com.belmeno.mgpa.VENDORSDK_SERVER", service);
        connect("{\"switch\":{}}");
        ShadowSystemClock.advanceBy(Duration.ofSeconds(6));
        ShadowTelemetryReporter.toGame.clear();

        service.push("thermal", "3");
        service.push("thermal", "1");
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        service.push("thermal", "1");
        service.push("thermal", "x");

        assertEquals(Arrays.asList(
                "VENDOR {\"temperature_level\":\"3\",\"frequency_signal\":\"2\",\"frequency_level\":\"2\"}",
                "VENDOR {\"temperature_level\":\"1\",\"frequency_signal\":\"2\",\"frequency_level\":\"1\"}"),
                ShadowTelemetryReporter.toGame);
    }

    @Test
    public void requestsAnswerSyncFromTheServiceAndAsyncFromItsCallback() throws Exception {
        VendorBridgeManagerTest.installService(app, "com.belmeno.mgpa.VENDORSDK_SERVER", service);
        connect("{\"switch\":{}}");

        assertEquals("{\"code\":11,\"msg\":\"get result sync success!\",\"body\":{\"frame_interpolation\":\"key 11 of {\\\"fps\\\":90}\"}}",
                VendorRequestDispatcher.execute(VendorKey.FrameInterpolation, "{\"fps\":90}"));
        assertEquals("{\"code\":12,\"msg\":\"param is is null\"}", VendorRequestDispatcher.execute(VendorKey.SuperResolution, ""));
        assertEquals("{\"code\":3,\"msg\":\"run exception!\"}", VendorRequestDispatcher.execute(VendorKey.TEMPERATURE_LEVEL, "x"));
    }

    @Test
    public void vivoAnswersASwitchRequestThroughItsCallback() throws Exception {
        VendorBridgeManager.setConfigData(VendorBridgeManager.CONFIG_KEY_VIVO_GAME_FLAGS, "18");
        GameWatchManager.calls.clear();
        connect("{\"switch\":{},\"config\":{\"vendorList\":[\"vivokogbinder\"]}}");
        final IBinder callback = (IBinder) ((Object[]) GameWatchManager.calls.get(0)[1])[1];
        Thread phone = new Thread(() -> {
            try {
                while (!Arrays.deepToString(GameWatchManager.calls.toArray()).contains("setSwitchState")) {
                    Thread.sleep(5);
                }
                Bundle pushed = new Bundle();
                pushed.putString("value", "{\"super_resolution\":\"{\\\"state\\\":1}\"}");
                Parcel data = Parcel.obtain();
                data.writeInt(2);
                pushed.writeToParcel(data, 0);
                callback.transact(1, data, Parcel.obtain(), 0);
                data.recycle();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        phone.start();

        String answer = VendorRequestDispatcher.execute(VendorKey.SuperResolution, "{\"setSwitchState\":1}");
        phone.join();

        assertEquals("{\"code\":12,\"msg\":\"get result async success!\",\"body\":{\"12\":\"{\\\"state\\\":1}\"}}", answer);
        assertEquals(new JSONObject("{\"12\":\"{\\\"state\\\":1}\"}").toString(), ShadowTelemetryReporter.toGame.get(ShadowTelemetryReporter.toGame.size() - 1).substring(7));
    }
}
