package com.tencent.ams.fusion.widget.cny2025;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.ams.fusion.widget.cny2025.flip.BackgroundFrameAnimFlipView;
import com.tencent.ams.fusion.widget.cny2025.twist.BackgroundFrameAnimTwistView;
import com.tencent.ams.fusion.widget.cny2025.twist.ICNYTwistViewListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CnyFrameAnimViewTest {
    private static final int FRAMES = 20;
    private Activity activity;
    private ShadowSensorManager sensors;
    private final Sensor gyroscope = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
    private long sensorTime = 1_000_000_000L;
    private final List<String> calls = new ArrayList<>();

    private final ICNYTwistViewListener listener = new ICNYTwistViewListener() {
        @Override
        public void onInteractStart() {
            calls.add("start");
        }

        @Override
        public void onInteractProgress(float rotation, int currentProgress) {
            calls.add("progress " + currentProgress);
        }

        @Override
        public void onBackInteractProgress(float rotation, int currentProgress) {
            calls.add("back " + currentProgress);
        }

        @Override
        public void onInteractResult(boolean success) {
            calls.add("result " + success);
        }

        @Override
        public void onSensorError() {
            calls.add("sensor error");
        }
    };

    @Before
    public void setUp() {
        ShadowChoreographer.setPaused(true);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        sensors = shadowOf((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE));
    }

    /** Frame i is one solid colour whose red part is 10 * i. */
    private static Bitmap frame(int i) {
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(10 * i, 200, 50));
        return bitmap;
    }

    private void show(View view) {
        activity.setContentView(view, new ViewGroup.LayoutParams(320, 460));
        advance(16);
    }

    private static void advance(long millis) {
        for (long t = 0; t < millis; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    /** The frame the view shows now, read from its bottom, where the icon's frames are drawn; -1 for none. */
    private static int shownFrame(View view) {
        Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        int pixel = shot.getPixel(view.getWidth() / 2, view.getHeight() - 10);
        return Color.green(pixel) == 200 ? Math.round(Color.red(pixel) / 10f) : -1;
    }

    /** The phone turns about one axis (0 x, 2 z) at this speed, in rad/s, for this long. */
    private void turn(int axis, float radPerSecond, long millis) {
        for (long t = 0; t < millis; t += 20) {
            float[] values = new float[3];
            values[axis] = radPerSecond;
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(gyroscope)
                    .setTimestamp(sensorTime).setValues(values).build());
            sensorTime += 20_000_000L;
        }
        advance(16);
    }

    @Test
    public void flipViewPlaysItsGuideFramesThenFollowsTheFlip() throws Exception {
        File icons = new File(activity.getFilesDir(), "flip-icons");
        icons.mkdirs();
        for (int i = 0; i < FRAMES; i++) {
            try (FileOutputStream out = new FileOutputStream(new File(icons, "f" + i + ".png"))) {
                frame(i).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        sensors.addSensor(gyroscope);
        BackgroundFrameAnimFlipView view = new BackgroundFrameAnimFlipView(activity);
        show(view);
        view.start();
        view.setIconPath(icons.getPath());
        // The icons are read off the UI thread, then handed to the frame layer that is playing.
        int shown = -1;
        for (int i = 0; i < 300 && shown < 0; i++) {
            Thread.sleep(5);
            advance(16);
            shown = shownFrame(view);
        }
        assertTrue("a guide frame (6..13 after the cut of 6 at each end): " + shown, shown >= 6 && shown <= 13);
        // Started again, the guide begins at its first frame.
        view.start();
        advance(16);
        assertEquals(6, shownFrame(view));
        assertFalse(sensors.getListeners().isEmpty());

        // The guide goes over frames 6..13 and back in 2125 ms: 14 steps of about 152 ms.
        advance(528);
        assertEquals(9, shownFrame(view));
        advance(912);
        assertEquals(11, shownFrame(view));

        // 0.4 s at 1 rad/s about x is about 22.9 of the 30 degrees: all 20 frames now, at 76 %.
        turn(0, 1f, 420);
        assertEquals(14, shownFrame(view));
        turn(0, 1f, 200);
        assertEquals(19, shownFrame(view));
        // Back by 10 of 34 degrees: progress falls with the angle (80 %); 15 degrees back completes.
        turn(0, -1f, 180);
        assertEquals(15, shownFrame(view));
        assertFalse(sensors.getListeners().isEmpty());
        turn(0, -1f, 120);
        assertTrue("the sensor stops when the flip is done", sensors.getListeners().isEmpty());
    }

    @Test
    public void twistViewReportsProgressBackProgressAndOneSuccess() {
        Bitmap[] frames = new Bitmap[FRAMES];
        for (int i = 0; i < FRAMES; i++) {
            frames[i] = frame(i);
        }
        sensors.addSensor(gyroscope);
        BackgroundFrameAnimTwistView view = new BackgroundFrameAnimTwistView(activity);
        view.setInteractListener(listener);
        view.setIconBitmapArray(frames);
        show(view);
        view.start();
        advance(16);
        assertEquals(6, shownFrame(view));

        turn(2, 0.05f, 400);
        assertTrue("a shake of a degree starts nothing: " + calls, calls.isEmpty());
        // To the left (positive), to about 25 of the 30 degrees: the first quarter of the frames, at 83 %.
        turn(2, 1f, 420);
        assertEquals("start", calls.get(0));
        assertEquals("progress 83", calls.get(calls.size() - 1));
        assertEquals(4, shownFrame(view));
        turn(2, 1f, 200);
        assertTrue(calls.contains("progress 100"));
        assertEquals("back 100", calls.get(calls.size() - 1));
        assertEquals(5, shownFrame(view));
        turn(2, -1f, 180);
        String back = calls.get(calls.size() - 1);
        assertTrue(back, back.startsWith("back "));
        assertFalse(calls.contains("result true"));
        turn(2, -1f, 160);
        assertTrue(calls.contains("result true"));
        assertTrue(sensors.getListeners().isEmpty());
        turn(2, -1f, 200);
        assertEquals(1, calls.stream().filter("result true"::equals).count());
    }

    @Test
    public void twistViewWithoutAGyroscopeReportsTheSensorError() {
        BackgroundFrameAnimTwistView view = new BackgroundFrameAnimTwistView(activity);
        view.setInteractListener(listener);
        show(view);
        view.start();
        assertEquals(List.of("sensor error"), calls);
    }
}
