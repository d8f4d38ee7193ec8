package com.tencent.turing;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;
import java.util.ArrayList;
import java.util.List;

/**
 * Task 11: while running, records the basic motion sensors (SensorTypes.SENSOR_BASIC) at the
 * configured frequency; flush hands what was recorded to the engine.
 */
public class SensorTask extends TuringTask implements SensorEventListener {
    public static final int TASK_ID = 11;
    private final TuringEnvironment environment;
    private final DataListener listener;
    private final List<Sample> samples = new ArrayList<>();

    public SensorTask(TuringEnvironment environment, DataListener listener) {
        this.environment = environment;
        this.listener = listener;
    }

    @Override
    public int getTaskId() {
        return TASK_ID;
    }

    private SensorManager sensorManager() {
        return (SensorManager) this.environment.getAppContext().getSystemService(Context.SENSOR_SERVICE);
    }

    @Override
    public void execute() {
        int frequency = Math.max(1, this.environment.getJob().getTuringSMIConfig().getSensorFrequency());
        SensorManager manager = sensorManager();
        for (int type : SensorTypes.SENSOR_BASIC) {
            Sensor sensor = manager.getDefaultSensor(type);
            if (sensor != null) {
                manager.registerListener(this, sensor, 1000000 / frequency);
            }
        }
        setRunning(true);
    }

    @Override
    public boolean stop() {
        sensorManager().unregisterListener(this);
        return true;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        Sample sample = new Sample();
        sample.type = event.sensor.getType();
        sample.x = event.values[0];
        sample.y = event.values.length > 1 ? event.values[1] : 0f;
        sample.z = event.values.length > 2 ? event.values[2] : 0f;
        // The touch events' time base, so samples and touches can be matched.
        sample.timestamp = SystemClock.uptimeMillis();
        synchronized (this.samples) {
            this.samples.add(sample);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /** Hands the samples recorded since the last flush to the engine. */
    public void flush() {
        List<Sample> batch;
        synchronized (this.samples) {
            batch = new ArrayList<>(this.samples);
            this.samples.clear();
        }
        this.listener.onFrameList(batch);
    }
}
