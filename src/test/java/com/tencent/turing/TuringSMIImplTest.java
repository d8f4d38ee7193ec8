package com.tencent.turing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import com.tencent.turingsmi.sdk.DataUsageType;
import com.tencent.turingsmi.sdk.IDataCallBack;
import com.tencent.turingsmi.sdk.StartConfig;
import com.tencent.turingsmi.sdk.StopConfig;
import com.tencent.turingsmi.sdk.TuringSMIConfig;
import com.tencent.turingsmi.sdk.TuringSMIException;
import com.tencent.turingsmi.sdk.TuringSMIImpl;
import com.tencent.turingsmi.sdk.TuringSMIJob;
import com.tencent.turingsmi.sdk.UploadConfig;
import com.tencent.turingsmi.sdk.UploadResult;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/** The SDK facade as a host drives it: init, capture on an activity or a view, stop, upload, clear. */
@RunWith(RobolectricTestRunner.class)
public class TuringSMIImplTest {
    final Context context = RuntimeEnvironment.getApplication();
    final TuringSMIConfig config = new TuringSMIConfig();
    final ShadowSensorManager sensors = shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE));
    final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    /** The Shark server of the transport's test, answering reports under 17001. */
    final TuringSharkTest shark = new TuringSharkTest();
    final List<Boolean> dataCalls = Collections.synchronizedList(new ArrayList<>());
    final List<UploadResult> uploads = Collections.synchronizedList(new ArrayList<>());
    volatile boolean sendData;
    final IDataCallBack callBack = new IDataCallBack() {
        @Override
        public boolean onDataCallBack(boolean hasData) {
            dataCalls.add(hasData);
            return sendData;
        }

        @Override
        public void onUploadResult(UploadResult result) {
            uploads.add(result);
        }
    };
    final String productionUrl = TuringShark.getInstance().serverUrl;
    TuringSMIImpl impl;
    View view;

    @Before
    public void setUp() throws Exception {
        shark.shark = TuringShark.getInstance();
        shark.setUp();
        TuringShark.getInstance().serverUrl = shark.server.url("/").toString();
        sensors.addSensor(accelerometer);
        view = new View(context);
        view.layout(0, 0, 800, 600);
    }

    @After
    public void tearDown() throws Exception {
        if (impl != null) {
            impl.stop(StopConfig.build().setNeedSamples(false));
        }
        shark.tearDown();
        // The next user of the Shark singleton starts with a new session, on the production URL.
        TuringShark singleton = TuringShark.getInstance();
        if (singleton.handler != null) {
            singleton.handler.getLooper().quit();
        }
        singleton.initialized.set(false);
        singleton.serverUrl = productionUrl;
    }

    TuringSMIImpl init() throws TuringSMIException {
        impl = new TuringSMIImpl(context, new TuringSMIJob.Builder().setTuringSMIConfig(config).build());
        assertTrue(impl.initTuringSMI());
        return impl;
    }

    StartConfig.Builder onView() {
        return StartConfig.build().setMonitorView(view).setUniqueId("job-9").setScenes(4);
    }

    void gesture(View target, long duration, boolean withSensors) throws InterruptedException {
        gesture(target, duration, (int) duration / 10, withSensors);
    }

    /**
     * A gesture of at least the given length with evenly spaced moves, with or without sensor
     * samples. Other tests' threads may move the shared clock, so the moves are timed from after
     * the samples: none is then taken after the gesture's end.
     */
    void gesture(View target, long duration, int moves, boolean withSensors) throws InterruptedException {
        int before = dataCalls.size();
        long down = SystemClock.uptimeMillis();
        target.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, 200, 0));
        if (withSensors) {
            MasterEngineTest.waitFor(() -> !sensors.getListeners().isEmpty());
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {0.5f, 9.8f, 0.1f}).build());
        }
        long t = SystemClock.uptimeMillis();
        for (int i = 1; i < moves; i++) {
            target.dispatchTouchEvent(MotionEvent.obtain(down, t + duration * i / moves, MotionEvent.ACTION_MOVE, 100 + i % 300, 200 + i % 200, 0));
        }
        target.dispatchTouchEvent(MotionEvent.obtain(down, t + duration, MotionEvent.ACTION_UP, 180, 300, 0));
        MasterEngineTest.waitFor(() -> dataCalls.size() > before);
    }

    /** Waits for the SDK's statistics to count the event the given number of times. */
    void assertCounted(int slot, String count) throws InterruptedException {
        StateHelper state = impl.getModuleContext().getStateHelper();
        MasterEngineTest.waitFor(() -> {
            String line = state.buildStatistics(state.loadStatistics());
            return line != null && line.split("_", -1)[slot].equals(count);
        });
    }

    File sceneDir(int scene) {
        return new File(context.getFilesDir(), "turing_smi/sp/" + scene);
    }

    @Test
    public void initSetsUpTheModuleAndANullContextIsRefused() throws Exception {
        init();
        TuringEnvironment environment = impl.getModuleContext();
        assertTrue(environment.getAsyncWorker().isAlive());
        assertTrue(impl.getMasterManager() instanceof MasterEngineModule);
        assertSame(environment, TuringFdManager.getInstance().moduleContext);
        assertTrue(TuringShark.getInstance().initialized.get());
        assertCounted(0, "1");
        try {
            new TuringSMIImpl(null, null).initTuringSMI();
            fail();
        } catch (TuringSMIException e) {
            assertTrue(e.getMessage().startsWith("the error code is 104"));
        }
    }

    @Test
    public void gestureOnTheMonitoredActivityIsStoredAsATrainingSample() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        init();
        assertTrue(impl.start(StartConfig.build().setMonitorActivity(activity).setUniqueId("job-1").setScenes(2), callBack));

        gesture(activity.getWindow().getDecorView(), 60, true);

        assertEquals(List.of(true), dataCalls);
        MasterEngineTest.waitFor(() -> sceneDir(2).list() != null && sceneDir(2).list().length == 1);
        assertTrue(sceneDir(2).list()[0].startsWith("job-1_"));
        assertEquals("1", impl.getModuleContext().getCacheManager().getKeyValueStore().getValue("k_m_c_d"));
        assertCounted(4, "1");
    }

    @Test
    public void gesturesWithoutSensorsTooLongOrTooBigGiveNoData() throws Exception {
        init();
        assertTrue(impl.start(onView().setMaxDuration(2000), callBack));
        gesture(view, 30, false);
        gesture(view, 2500, true);
        gesture(view, 500, 4000, true);
        assertEquals(List.of(false, false, false), dataCalls);
        assertCounted(5, "2");
        assertCounted(6, "1");
        assertNull(sceneDir(4).list());
        assertEquals("0", impl.getModuleContext().getCacheManager().getKeyValueStore().getValue("k_m_c_d"));
    }

    @Test
    public void perRunAndDailyLimitsStopTheCapture() throws Exception {
        config.setMaxSamplesLimitPerTime(2);
        config.setMaxSamplesLimitDaily(3);
        init();
        assertTrue(impl.start(onView(), callBack));
        gesture(view, 40, true);
        assertTrue(impl.getMasterManager().isRunning());
        gesture(view, 40, true);
        assertFalse(impl.getMasterManager().isRunning());

        assertTrue(impl.start(onView(), callBack));
        gesture(view, 40, true);
        // The daily count is taken after the host's callback.
        MasterEngineTest.waitFor(() -> !impl.getMasterManager().isRunning());
        assertEquals("3", impl.getModuleContext().getCacheManager().getKeyValueStore().getValue("k_m_c_d"));
        // The day's limit is reached: start answers true without capturing.
        assertTrue(impl.start(onView(), callBack));
        assertFalse(impl.getMasterManager().isRunning());

        // A day later the count starts again.
        KeyValueStore store = impl.getModuleContext().getCacheManager().getKeyValueStore();
        store.putValue("k_d_s", String.valueOf(System.currentTimeMillis() - 86400000L));
        assertTrue(impl.start(onView(), callBack));
        assertTrue(impl.getMasterManager().isRunning());
        assertEquals("0", store.getValue("k_m_c_d"));
    }

    @Test
    public void stopFinishesTheGestureInProgressAndEndsTheCapture() throws Exception {
        init();
        assertTrue(impl.start(onView(), callBack));
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        MasterEngineTest.waitFor(() -> !sensors.getListeners().isEmpty());
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {1f, 2f, 3f}).build());
        view.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 20, 30, 0));
        Thread.sleep(200);

        assertTrue(impl.stop(StopConfig.build()));
        // A single gesture is finished 30 ms later.
        SystemClock.sleep(30);
        MasterEngineTest.waitFor(() -> dataCalls.size() == 1);
        assertEquals(List.of(true), dataCalls);
        assertFalse(impl.getMasterManager().isRunning());
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_DOWN, 10, 10, 0));
        Thread.sleep(100);
        assertTrue(sensors.getListeners().isEmpty());
        assertEquals(1, dataCalls.size());
    }

    @Test
    public void gestureDroppedByStopWithoutSamplesStaysOutOfTheNextReport() throws Exception {
        sendData = true;
        init();
        assertTrue(impl.start(onView().setDataUsageType(DataUsageType.DATA_USAGE_TYPE_IDENTIFY), callBack));
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        MasterEngineTest.waitFor(() -> !sensors.getListeners().isEmpty());
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {1f, 2f, 3f}).build());
        assertTrue(impl.stop(StopConfig.build().setNeedSamples(false)));

        assertTrue(impl.start(onView().setDataUsageType(DataUsageType.DATA_USAGE_TYPE_IDENTIFY), callBack));
        gesture(view, 40, true);

        MasterEngineTest.waitFor(() -> uploads.size() == 1);
        assertEquals(List.of(true), dataCalls);
        TrackReport report = (TrackReport) CodecUtil.deserialize(shark.plains.get(shark.plains.size() - 1), new TrackReport(), false);
        BatchMessage track = report.tracks.get(0);
        assertEquals(1, track.tags.get(0).action);
        assertEquals(100f, track.tags.get(0).rawX, 0.01f);
        assertEquals(1, track.frames.get(0).sampleList.size());
        assertEquals(9.8f, track.frames.get(0).sampleList.get(0).y, 0f);
    }

    @Test
    public void identifyReportIsUploadedAndTheServersVerdictComesBack() throws Exception {
        sendData = true;
        init();
        assertTrue(impl.start(onView().setDataUsageType(DataUsageType.DATA_USAGE_TYPE_IDENTIFY), callBack));
        gesture(view, 40, true);

        MasterEngineTest.waitFor(() -> uploads.size() == 1);
        assertEquals(0, uploads.get(0).getCode());
        assertEquals(2, uploads.get(0).getIdentifyResult().getLevel());
        assertEquals(0.5f, uploads.get(0).getIdentifyResult().getRatio(), 0f);
        RequestBody posted = shark.bodies.get(shark.bodies.size() - 1);
        assertEquals(GestureUtil.getGestureMode(com.tencent.turingsmi.sdk.GestureType.GESTURETYPE_SINGLE), posted.packets.get(0).cmd);
        TrackReport report = (TrackReport) CodecUtil.deserialize(shark.plains.get(shark.plains.size() - 1), new TrackReport(), false);
        assertEquals("job-9", report.sessionId);
        assertNotNull(report.extra);
        assertNull(sceneDir(4).list());
    }

    @Test
    public void failedUploadIsStoredAndLaterUploadedAndDeleted() throws Exception {
        sendData = true;
        shark.reportStatus = 500;
        init();
        assertTrue(impl.start(onView(), callBack));
        gesture(view, 40, true);
        MasterEngineTest.waitFor(() -> uploads.size() == 1);
        assertNull(uploads.get(0).getIdentifyResult());
        MasterEngineTest.waitFor(() -> sceneDir(4).list() != null && sceneDir(4).list().length == 1);

        shark.reportStatus = 200;
        int posted = shark.bodies.size();
        assertTrue(impl.upload(UploadConfig.build().setScenes(4)));

        MasterEngineTest.waitFor(() -> sceneDir(4).list().length == 0);
        assertEquals(posted + 1, shark.bodies.size());
        TrackReport report = (TrackReport) CodecUtil.deserialize(shark.plains.get(posted), new TrackReport(), false);
        assertEquals("job-9", report.sessionId);
    }

    @Test
    public void clearCacheEmptiesTheStores() throws Exception {
        init();
        assertTrue(impl.start(onView(), callBack));
        gesture(view, 40, true);
        CrashReporter.getInstance().reportException(impl.getModuleContext(), CrashAndSampleFilesTest.crashAt(3), "x");
        File root = new File(context.getFilesDir(), "turing_smi");
        MasterEngineTest.waitFor(() -> sceneDir(4).list() != null && new File(root, "cr").list() != null);
        assertCounted(4, "1");

        impl.clearCache();

        MasterEngineTest.waitFor(() -> !root.exists());
        assertEquals("1", impl.getModuleContext().getCacheManager().getKeyValueStore().getValue("k_m_c_d"));
    }
}
