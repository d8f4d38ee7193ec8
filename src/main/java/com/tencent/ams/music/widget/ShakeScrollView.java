package com.tencent.ams.music.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Base64;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.tencent.ams.fusion.widget.utils.RotationSensor;
import com.tencent.ams.music.mock.MockDegreeDetector;

/**
 * 摇一摇滑动条: a ball on a bar that the phone's tilt slides from its start (left) to the end.
 * While the view is attached it draws a frame every 16 ms and, with openSensorRegister, listens to
 * its degree detector: no tilt keeps the ball at the start (FIXED_LEFT), a tilt up to
 * FULL_SCROLL_DEGREE moves it along (SCROLLING), a full tilt puts it at the end (FIXED_RIGHT),
 * where it stays; the detector then stops and, with enableWarningVibrator, the phone buzzes.
 * With enableIconShake the ball turns as it rolls.
 */
public class ShakeScrollView extends SurfaceView implements IDegreeDetector.OnDegreeChangedListener {

    private static final String TAG = "ShakeScrollView";

    private static final String SCROLL_ICON_IMG = "iVBORw0KGgoAAAANSUhEUgAAACAAAAAgCAYAAABzenr0AAAAZUlEQVR42u3XywkAIAxEwfSPPWsBokTzW3EDnt/cTERemt6ka15JNARjjZsQXvErhHf8CBEVVyGi41tEVnyJ+BuQHZ8QBBBAAAHlAP4FEIDyhQRiJYNYSiHWcojDBOI0gzhOo2cAANdXUliezIMAAAAASUVORK5CYII=";

    /** The tilt, in degrees, that takes the ball all the way along the bar. */
    private static final double FULL_SCROLL_DEGREE = 45;
    private static final long FRAME_INTERVAL_MS = 16;
    private static final long VIBRATE_MS = 100;

    protected volatile ShakeScrollState scrollState = ShakeScrollState.FIXED_LEFT;
    protected final Object canvasLock = new Object();
    protected SurfaceHolder holder;
    protected Paint paint;
    protected float circleX;
    protected float circleY;
    protected float circleR;

    private final Bitmap iconBitmap;
    private final boolean enableWarningVibrator;
    private final boolean enableIconShake;
    private final boolean openSensorRegister;
    private final IDegreeDetector degreeDetector;
    private Bitmap scrollIcon;
    private double scrollShare;
    private boolean drawing;

    private final Runnable frameLoop = new Runnable() {
        @Override
        public void run() {
            if (drawing) {
                updateUI();
                postDelayed(this, FRAME_INTERVAL_MS);
            }
        }
    };

    public ShakeScrollView(Context context) {
        this(context, null, SensorType.GYROSCOPE, true, false, false, true);
    }

    public ShakeScrollView(Context context, Bitmap iconBitmap, SensorType scrollType,
            boolean slideDirectionLeftToRight, boolean enableWarningVibrator,
            boolean enableIconShake, boolean openSensorRegister) {
        super(context);
        this.iconBitmap = iconBitmap;
        this.enableWarningVibrator = enableWarningVibrator;
        this.enableIconShake = enableIconShake;
        this.openSensorRegister = openSensorRegister;
        degreeDetector = scrollType == SensorType.MOCK ? new MockDegreeDetector(context, this)
                : new GyroscopeDegreeDetector(context, this, !slideDirectionLeftToRight);
        holder = getHolder();
        holder.setFormat(PixelFormat.TRANSLUCENT);
        setZOrderOnTop(true);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        circleR = h / 2f;
        circleY = h / 2f;
        placeBall();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        drawing = true;
        post(frameLoop);
        if (openSensorRegister && scrollState != ShakeScrollState.FIXED_RIGHT) {
            degreeDetector.register();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        drawing = false;
        removeCallbacks(frameLoop);
        degreeDetector.unregister();
    }

    @Override
    public void onDegreeChanged(double degree) {
        if (scrollState == ShakeScrollState.FIXED_RIGHT) {
            return;
        }
        scrollShare = Math.max(0, Math.min(1, degree / FULL_SCROLL_DEGREE));
        if (scrollShare <= 0) {
            scrollState = ShakeScrollState.FIXED_LEFT;
        } else if (scrollShare < 1) {
            scrollState = ShakeScrollState.SCROLLING;
        } else {
            scrollState = ShakeScrollState.FIXED_RIGHT;
            degreeDetector.unregister();
            vibrate();
        }
        placeBall();
    }

    private void placeBall() {
        circleX = circleR + (float) (scrollShare * (getWidth() - 2 * circleR));
    }

    private void vibrate() {
        if (!enableWarningVibrator) {
            return;
        }
        try {
            Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator == null) {
                return;
            }
            if (Build.VERSION.SDK_INT >= 26) {
                vibrator.vibrate(VibrationEffect.createOneShot(VIBRATE_MS, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                vibrator.vibrate(VIBRATE_MS);
            }
        } catch (Throwable e) {
            Log.e(TAG, "vibrate, error:" + e.getMessage());
        }
    }

    /**
     * Draws one frame: the ball at (circleX, circleY) on a clear surface.
     */
    protected void updateUI() {
        synchronized (canvasLock) {
            Canvas c = null;
            try {
                c = holder.lockCanvas();
                if (c != null) {
                    c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                    int degree = enableIconShake && circleR > 0
                            ? (int) Math.toDegrees((circleX - circleR) / circleR) : 0;
                    drawRotateBitmap(c, paint, getScrollIcon(), degree,
                            (int) (circleX - circleR), (int) (circleY - circleR));
                }
            } catch (Throwable e) {
                Log.e(TAG, "updateUI, error:" + e.getMessage());
            } finally {
                if (c != null) {
                    try {
                        holder.unlockCanvasAndPost(c);
                    } catch (Exception e) {
                        Log.e(TAG, "updateUI unlock, error:" + e.getMessage());
                    }
                }
            }
        }
    }

    /**
     * Draws the bitmap with its top left at (left, top), turned by degree about its centre.
     */
    protected void drawRotateBitmap(Canvas canvas, Paint paint, Bitmap bitmap, int degree, int left, int top) {
        if (bitmap == null) {
            return;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
        matrix.postTranslate(left, top);
        canvas.drawBitmap(bitmap, matrix, paint);
    }

    /**
     * The ball: the icon given, or else the default icon, as large as the bar is high.
     */
    protected Bitmap getScrollIcon() {
        int size = Math.round(circleR * 2);
        if (size <= 0) {
            return null;
        }
        if (scrollIcon == null || scrollIcon.getWidth() != size) {
            Bitmap source = iconBitmap;
            if (source == null) {
                byte[] png = Base64.decode(getDefaultIcon(), Base64.DEFAULT);
                source = BitmapFactory.decodeByteArray(png, 0, png.length);
            }
            if (source == null) {
                return null;
            }
            scrollIcon = Bitmap.createScaledBitmap(source, size, size, true);
        }
        return scrollIcon;
    }

    /**
     * The default ball, a base64 PNG: a plain orange disc.
     */
    protected String getDefaultIcon() {
        return SCROLL_ICON_IMG;
    }

    /**
     * The phone's tilt to the side (its turn about the y axis) from the gyroscope.
     */
    private static final class GyroscopeDegreeDetector extends IDegreeDetector
            implements RotationSensor.OnRotationChangeListener {

        private final RotationSensor sensor;

        GyroscopeDegreeDetector(Context context, OnDegreeChangedListener listener, boolean reverse) {
            super(context, listener, reverse);
            sensor = new RotationSensor(context);
            sensor.setOnRotationChangeListener(this);
        }

        @Override
        public void register() {
            sensor.start();
        }

        @Override
        public void unregister() {
            sensor.stop();
        }

        @Override
        public void onRotationChanged(float x, float y, float z) {
            callDegreeChanged(y);
        }

        @Override
        public void onSensorError() {
            Log.e(TAG, "no gyroscope, the ball stays");
        }
    }
}
