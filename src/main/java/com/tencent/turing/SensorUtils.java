/*
 * Probes the default accelerometer, gyroscope and gravity sensors and records their presence in a
 * SensorState.
 */
package com.tencent.turing;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

public class SensorUtils {

  /**
   * context must be non-null unless sensorState is null, in which case the method returns before
   * context is used.
   */
  public static void fillSensorState(Context context, SensorState sensorState) {
    if (sensorState == null) {
      return;
    }
    int[] sensorTypes = new int[] {
        Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_GYROSCOPE, Sensor.TYPE_GRAVITY
    };
    SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    boolean allSensorPresent = true;
    // Bit 0 starts set, so the accelerometer never changes the mask: all three present gives 7,
    // none gives 1, and only the gyroscope gives 3.
    int sensorMask = 1;
    for (int i = 0, size = sensorTypes.length; i < size; i++) {
      Sensor sensor = sensorManager.getDefaultSensor(sensorTypes[i]);
      // Sensor i sets bit i, so the gyroscope adds 2 and the gravity sensor adds 4.
      sensorMask |= (sensor == null ? 0 : 1) << i;
      if (sensor == null) {
        allSensorPresent = false;
      }
    }
    sensorState.allSensorsPresent = allSensorPresent;
    sensorState.sensorMask = sensorMask;
  }

}
