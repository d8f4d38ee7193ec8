package com.belmeno.mgpa.gradish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.PowerManager;

import com.belmeno.mgpa.toolkit.util.ForegroundCallbacks;
import com.belmeno.mgpa.vendor.VendorBridgeManagerTest;
import com.minomex.tdm.ShadowMinoMex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowTelemetryReporter.class, ShadowMinoMex.class})
public class DeviceHelpersTest {
    private static final String PANDORA = "{\"switch\":{\"screenRecord\":true,\"thermalMonitor\":true},\"config\":{"
            + "\"pandora\":{\"keys\":[\"rec\"],\"startContent\":\"go\",\"content\":\"halt\"}}}";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        HelperState.reset();
        ReflectionHelpers.setStaticField(ScreenRecordBridge.class, "recordState", 0);
        ReflectionHelpers.setStaticField(ThermalStateMonitor.class, "lastThermalLevel", -1);
        ShadowMinoMex.reports.clear();
        new ConfigParser().parse(HelperState.reply(PANDORA));
    }

    private static String record(String action, String content) {
        return "{\"param\":{\"action\":\"" + action + "\"" + (content == null ? "" : ",\"content\":" + org.json.JSONObject.quote(content)) + "}}";
    }

    @Test
    public void screenRecordRelaysBetweenGameAndRecorderAndTracksTheState() {
        ScreenRecordBridge.init();
        ScreenRecordBridge.handle(record("start", null));
        ScreenRecordBridge.handle(record("PandoraToTGPA", "{\"type\":\"PandoraStartRecorderResult\",\"content\":\"0\"}"));
        ScreenRecordBridge.handle(record("isRecording", null));
        ScreenRecordBridge.handle(record("end", null));
        ScreenRecordBridge.handle(record("PandoraToTGPA", "{\"type\":\"PandoraStopRecorderResult\",\"content\":\"0\","
                + "\"videoinfo\":\"{\\\"localVideoPath\\\":\\\"v.mp4\\\"}\"}"));
        ScreenRecordBridge.handle(record("isRecording", null));
        ScreenRecordBridge.handle("{\"param\":{}}");

        String api = "RECODE_SCREEN_JSON {\"localTaskApi\":";
        assertEquals(Arrays.asList(
                api + "{\"code\":\"0\",\"msg\":\"Register pandora callback keys.\",\"param\":{\"action\":\"registerPandoraCallbackKey\",\"keys\":[\"rec\"]},\"cmd\":\"screenrecord\"}}",
                api + "{\"code\":\"0\",\"msg\":\"pass content to pandora.\",\"param\":{\"action\":\"TGPAToPandora\",\"content\":\"go\"},\"cmd\":\"screenrecord\"}}",
                api + "{\"code\":\"0\",\"msg\":\"start screen record success.\",\"data\":{\"result\":\"0\"},\"param\":{\"action\":\"start\"},\"cmd\":\"screenrecord\"}}",
                api + "{\"data\":{\"result\":\"0\"},\"code\":\"0\",\"param\":{\"action\":\"isRecording\",\"isRecording\":true},\"cmd\":\"screenrecord\"}}",
                api + "{\"code\":\"0\",\"msg\":\"pass content to pandora.\",\"param\":{\"action\":\"TGPAToPandora\",\"content\":\"halt\"},\"cmd\":\"screenrecord\"}}",
                api + "{\"msg\":\"end screen record success.\",\"data\":{\"result\":\"0\"},\"code\":\"0\",\"param\":{\"action\":\"end\",\"videoPath\":\"v.mp4\"},\"cmd\":\"screenrecord\"}}",
                api + "{\"data\":{\"result\":\"0\"},\"code\":\"0\",\"param\":{\"action\":\"isRecording\",\"isRecording\":false},\"cmd\":\"screenrecord\"}}"),
                ShadowTelemetryReporter.toGame);
        assertTrue(ScreenRecordBridge.isScreenRecordCommand("{\"cmd\":\"screenrecord\"}"));
    }

    @Test
    public void thermalLevelChangesOfTheDeviceAreReported() {
        ThermalStateMonitor.startThermalMonitoring();
        PowerManager power = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
        for (int status : new int[]{0, 4, 3, 1, 0}) {
            shadowOf(power).setCurrentThermalStatus(status);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(Arrays.asList(
                "VENDOR {\"frequency_signal\":\"2\",\"frequency_level\":\"2\",\"temperature_level\":\"4\"}",
                "VENDOR {\"frequency_signal\":\"2\",\"frequency_level\":\"1\",\"temperature_level\":\"1\"}",
                "VENDOR {\"frequency_signal\":\"2\",\"frequency_level\":\"0\",\"temperature_level\":\"0\"}"),
                ShadowTelemetryReporter.toGame);
        assertEquals(3, ShadowMinoMex.reports.size());
        String report = ShadowMinoMex.reports.get(0);
        assertTrue(report, report.startsWith("reportEvent 20014 TGPA_VENDOR_DATA {") && report.contains(" frequency_signal=2, ")
                && report.contains(" vendor_level=4"));
    }

    /** Waits for the vendor message thread's answers, and a while more so an extra one would show. */
    private static void awaitToGame(int count) throws InterruptedException {
        for (int i = 0; i < 300 && ShadowTelemetryReporter.toGame.size() < count; i++) {
            Thread.sleep(10);
        }
        Thread.sleep(100);
    }

    @Test
    public void wifiChangesInTheForegroundAskTheVendorForTheStation() throws Exception {
        VendorBridgeManagerTest.TgpaService service = new VendorBridgeManagerTest.TgpaService("com.belmeno.mgpa.vendorsdk.v2_0.ITGPAServer", 0);
        VendorBridgeManagerTest.installService(app, "com.belmeno.mgpa.VENDORSDK_SERVER", service);
        VendorBridgeHelper.initVendorBridge();
        for (int i = 0; i < 1000 && !VendorBridgeHelper.isConnected(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ReflectionHelpers.setStaticField(ForegroundCallbacks.class, "sInstance", null);
        WifiMonitor.registerForegroundListener(app);
        WifiMonitor.registerNetworkCallbacks(app);
        ActivityController<Activity> game = Robolectric.buildActivity(Activity.class).setup();
        awaitToGame(1);
        ShadowTelemetryReporter.toGame.clear();
        ShadowMinoMex.reports.clear();

        List<ConnectivityManager.NetworkCallback> callbacks = new ArrayList<>(shadowOf(connectivity).getNetworkCallbacks());
        Network wifi = connectivity.getActiveNetwork();
        callbacks.get(0).onAvailable(wifi);
        callbacks.get(0).onLost(wifi);
        // the guard holds a return to the foreground back while the vendor is still being asked
        awaitToGame(2);
        game.pause().stop();
        callbacks.get(0).onAvailable(wifi);
        game.start();
        awaitToGame(3);

        // up, lost, and back to the foreground on Wi-Fi; up in the background asks nothing
        String station = "VENDOR {\"sta_status\":\"key 9 of \"}";
        assertEquals(Arrays.asList(station, station, station), ShadowTelemetryReporter.toGame);
        assertEquals(1, ShadowMinoMex.reports.size());
        assertTrue(ShadowMinoMex.reports.get(0), ShadowMinoMex.reports.get(0).contains("router_bssid="));
    }
}
