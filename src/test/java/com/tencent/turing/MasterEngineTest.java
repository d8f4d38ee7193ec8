package com.tencent.turing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import com.tencent.turingsmi.sdk.StartConfig;
import com.tencent.turingsmi.sdk.StopConfig;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class MasterEngineTest {
    final Context context = RuntimeEnvironment.getApplication();
    final TuringEnvironment environment = new TuringEnvironment(context, null);
    final ShadowSensorManager sensors = shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE));
    final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    final View view = new View(context);
    final MasterEngineModule engine = new MasterEngineModule(environment);
    final AtomicInteger code = new AtomicInteger(-1);
    final AtomicReference<TrackReport> report = new AtomicReference<>();
    final CountDownLatch reported = new CountDownLatch(1);

    static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    void touch(int action, float x, float y) {
        touch(view, action, x, y);
    }

    void touch(View target, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        target.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    boolean start() {
        // What the SDK's init sets up before capture: the async worker and the device-id manager.
        new AsyncWorker(environment, "turing_smi", 5);
        TuringFdManager.getInstance().init(environment);
        sensors.addSensor(accelerometer);
        view.layout(0, 0, 800, 600);
        return engine.start(StartConfig.build().setMonitorView(view).setUniqueId("job-7").setScenes(3), (c, r) -> {
            code.set(c);
            report.set(r);
            reported.countDown();
        });
    }

    @Test
    public void gestureOnTheMonitoredViewBecomesOneReport() throws Exception {
        assertTrue(start());
        assertTrue(engine.isRunning());

        touch(MotionEvent.ACTION_DOWN, 100, 200);
        waitFor(() -> !sensors.getListeners().isEmpty());
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {0.5f, 9.8f, 0.1f}).build());
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {0.6f, 9.7f, 0.2f}).build());
        touch(MotionEvent.ACTION_MOVE, 150, 260);
        touch(MotionEvent.ACTION_UP, 180, 300);

        assertTrue(reported.await(10, TimeUnit.SECONDS));
        assertEquals(0, code.get());
        TrackReport result = report.get();
        assertEquals("job-7", result.sessionId);
        assertEquals(3, result.flags);
        BatchMessage track = result.tracks.get(0);
        List<Integer> actions = new ArrayList<>();
        for (TouchEventInfo info : track.tags) {
            actions.add(info.action);
        }
        assertEquals(List.of(1, 2, 3), actions);
        assertEquals(100f, track.tags.get(0).rawX, 0.01f);
        assertEquals(2, track.frames.get(0).sampleList.size());
        assertEquals(9.7f, track.frames.get(0).sampleList.get(1).y, 0f);
        waitFor(() -> sensors.getListeners().isEmpty());

        assertTrue(engine.stop(StopConfig.build()));
        assertFalse(engine.isRunning());
    }

    @Test
    public void gestureOnAMonitoredViewBelowTheScreenTopIsCaptured() throws Exception {
        // touches inside a monitored view that is not at the screen origin are captured
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(start());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(200, 100);
        params.topMargin = 200;
        view.setClickable(true);
        activity.setContentView(view, params);
        shadowOf(Looper.getMainLooper()).idle();
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        View decor = activity.getWindow().getDecorView();

        touch(decor, MotionEvent.ACTION_DOWN, at[0] + 20, at[1] + 20);
        waitFor(() -> !sensors.getListeners().isEmpty());
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {0.5f, 9.8f, 0.1f}).build());
        touch(decor, MotionEvent.ACTION_MOVE, at[0] + 40, at[1] + 50);
        touch(decor, MotionEvent.ACTION_UP, at[0] + 60, at[1] + 80);

        assertTrue(reported.await(10, TimeUnit.SECONDS));
        assertEquals(0, code.get());
        List<Integer> actions = new ArrayList<>();
        for (TouchEventInfo info : report.get().tracks.get(0).tags) {
            actions.add(info.action);
        }
        assertEquals(List.of(1, 2, 3), actions);
        assertTrue(engine.stopImmediately());
    }

    @Test
    public void gestureWithoutSensorDataReportsNoInput() throws Exception {
        assertTrue(start());
        touch(MotionEvent.ACTION_DOWN, 10, 10);
        touch(MotionEvent.ACTION_UP, 12, 12);
        assertTrue(reported.await(10, TimeUnit.SECONDS));
        assertEquals(107, code.get());
        assertTrue(engine.stopImmediately());
        assertFalse(engine.isRunning());
    }
}
