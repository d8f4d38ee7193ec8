package com.tencent.ams.music.widget;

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
import android.os.Vibrator;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.tencent.ams.music.widget.mock.FlipMockCache;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowSurfaceView;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = AutoGuideShakeScrollViewTest.ShadowBitmapSurface.class)
public class AutoGuideShakeScrollViewTest {

    /** The display's surface: what the view posts is kept in a bitmap. */
    @Implements(SurfaceView.class)
    public static class ShadowBitmapSurface extends ShadowSurfaceView {
        static Bitmap screen;
        private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
            @Override
            public Canvas lockCanvas() {
                return new Canvas(screen);
            }
        };

        @Implementation
        @Override
        protected SurfaceHolder getHolder() {
            return holder;
        }
    }

    private static final int WIDTH = 300;
    private static final int HEIGHT = 40;
    private Activity activity;
    private ShadowSensorManager sensors;
    private final Sensor gyroscope = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
    private long sensorTime = 1_000_000_000L;

    @Before
    public void setUp() {
        ShadowBitmapSurface.screen = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        sensors = shadowOf((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE));
        sensors.addSensor(gyroscope);
    }

    private void show(ShakeScrollView view) {
        FrameLayout root = new FrameLayout(activity);
        root.addView(view, new FrameLayout.LayoutParams(WIDTH, HEIGHT));
        activity.setContentView(root);
        advance(16);
    }

    private static void advance(long millis) {
        for (long t = 0; t < millis; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    /** The phone turns about its y axis at this speed (rad/s) for this long. */
    private void tilt(float radPerSecond, long millis) {
        for (long t = 0; t <= millis; t += 20) {
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(gyroscope)
                    .setTimestamp(sensorTime).setValues(new float[]{0, radPerSecond, 0}).build());
            sensorTime += 20_000_000L;
        }
        advance(16);
    }

    /** Where the ball is drawn: the middle of the opaque columns in the view's middle row. */
    private static float drawnBallX() {
        int first = -1;
        int last = -1;
        for (int x = 0; x < WIDTH; x++) {
            if (Color.alpha(ShadowBitmapSurface.screen.getPixel(x, HEIGHT / 2)) > 128) {
                last = x;
                if (first < 0) {
                    first = x;
                }
            }
        }
        assertTrue("a ball is drawn", first >= 0);
        return (first + last) / 2f;
    }

    @Test
    public void ballShakesAtTheStartThenFollowsTheTiltToTheEnd() {
        AutoGuideShakeScrollView view = new AutoGuideShakeScrollView(activity, null, SensorType.GYROSCOPE,
                true, true, true);
        show(view);
        assertFalse("the six-argument constructor opens the sensor", sensors.getListeners().isEmpty());
        assertEquals(ShakeScrollState.FIXED_LEFT, view.scrollState);
        assertEquals(20f, drawnBallX(), 2f);

        // The guide: 440 ms to the right by 7 dp, 520 ms back, 680 ms still, then again.
        advance(224);
        assertEquals(23.5f, view.circleX, 1f);
        advance(224);
        assertEquals(27f, view.circleX, 1f);
        assertEquals(27f, drawnBallX(), 2f);
        advance(520);
        assertEquals(20f, view.circleX, 1f);
        advance(640);
        assertEquals(20f, view.circleX, 0.01f);
        advance(260);
        assertTrue(view.circleX > 20f);

        // 0.4 s at 1 rad/s is about 22.9 degrees: half of the 45 that take the ball to the end.
        tilt(1f, 400);
        assertEquals(ShakeScrollState.SCROLLING, view.scrollState);
        float expected = 20 + 22.9f / 45f * (WIDTH - 40);
        assertEquals(expected, view.circleX, 3f);
        advance(32);
        assertEquals(expected, drawnBallX(), 4f);

        tilt(1f, 400);
        assertEquals(ShakeScrollState.FIXED_RIGHT, view.scrollState);
        advance(32);
        assertEquals(WIDTH - 20f, drawnBallX(), 2f);
        assertTrue(shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        assertTrue("the sensor stops at the end", sensors.getListeners().isEmpty());
        tilt(-2f, 400);
        assertEquals(ShakeScrollState.FIXED_RIGHT, view.scrollState);
    }

    @Test
    public void rightToLeftTakesTheOtherTiltAndLeavingStopsTheSensor() {
        ShakeScrollView view = new ShakeScrollView(activity, null, SensorType.GYROSCOPE, false, false, false, true);
        show(view);
        tilt(1f, 200);
        assertEquals(ShakeScrollState.FIXED_LEFT, view.scrollState);
        assertEquals(20f, view.circleX, 0.01f);
        tilt(-1.5f, 400);
        assertEquals(ShakeScrollState.SCROLLING, view.scrollState);
        tilt(1.5f, 400);
        assertEquals("tilting back returns the ball", ShakeScrollState.FIXED_LEFT, view.scrollState);

        activity.setContentView(new FrameLayout(activity));
        assertTrue(sensors.getListeners().isEmpty());
        assertFalse(shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
    }

    @Test
    public void mockTypeReplaysTheScrollTrace() throws Exception {
        FlipMockCache.updateMockJsonData(new JSONObject("{\"scroll\":[{\"degree\":9,\"timeFromStartMs\":100},"
                + "{\"degree\":60,\"timeFromStartMs\":300}]}"));
        try {
            ShakeScrollView view = new ShakeScrollView(activity, null, SensorType.MOCK, true, false, false, true);
            show(view);
            assertTrue("no sensor is used", sensors.getListeners().isEmpty());
            advance(100);
            assertEquals(ShakeScrollState.SCROLLING, view.scrollState);
            assertEquals(20 + 9f / 45f * (WIDTH - 40), view.circleX, 0.5f);
            advance(200);
            assertEquals(ShakeScrollState.FIXED_RIGHT, view.scrollState);
        } finally {
            FlipMockCache.updateMockJsonData(null);
        }
    }
}
