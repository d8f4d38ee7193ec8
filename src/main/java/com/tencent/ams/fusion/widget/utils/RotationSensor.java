package com.tencent.ams.fusion.widget.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * The phone's rotation since start(), in degrees about its x, y and z axes, summed up from the
 * gyroscope's angular speed. Without a gyroscope the listener gets onSensorError.
 */
public class RotationSensor implements SensorEventListener {

    private static final String TAG = "RotationSensor";
    private static final float NS_PER_SECOND = 1_000_000_000f;

    public interface OnRotationChangeListener {
        void onRotationChanged(float x, float y, float z);

        void onSensorError();
    }

    private final SensorManager mSensorManager;
    private volatile OnRotationChangeListener mListener;
    private final float[] mAngles = new float[3];
    private long mLastTimestamp;
    private boolean mStarted;

    public RotationSensor(Context context) {
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public void setOnRotationChangeListener(OnRotationChangeListener listener) {
        mListener = listener;
    }

    /**
     * Starts from zero on each call that finds the sensor stopped.
     */
    public void start() {
        if (mStarted) {
            return;
        }
        Sensor gyroscope = mSensorManager == null ? null : mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        if (gyroscope == null || !mSensorManager.registerListener(this, gyroscope, SensorManager.SENSOR_DELAY_GAME)) {
            Logger.e(TAG, "start failed, no gyroscope");
            OnRotationChangeListener listener = mListener;
            if (listener != null) {
                listener.onSensorError();
            }
            return;
        }
        mAngles[0] = mAngles[1] = mAngles[2] = 0;
        mLastTimestamp = 0;
        mStarted = true;
    }

    public void stop() {
        if (mStarted) {
            mSensorManager.unregisterListener(this);
            mStarted = false;
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (mLastTimestamp != 0) {
            float seconds = (event.timestamp - mLastTimestamp) / NS_PER_SECOND;
            for (int i = 0; i < 3; i++) {
                mAngles[i] += (float) Math.toDegrees(event.values[i] * seconds);
            }
            OnRotationChangeListener listener = mListener;
            if (listener != null) {
                listener.onRotationChanged(mAngles[0], mAngles[1], mAngles[2]);
            }
        }
        mLastTimestamp = event.timestamp;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
