/*
 * Result holder for SensorUtils.fillSensorState: whether all three checked sensors exist, plus
 * their bit mask.
 */
package com.tencent.turing;

public class SensorState {

  public boolean allSensorsPresent;
  public int sensorMask;
}
