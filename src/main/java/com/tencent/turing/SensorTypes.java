/*
 * Two constant int lists; the seven-value list contains every value of the three-value one.
 */
package com.tencent.turing;

public final class SensorTypes {
	
    public static final int[] SENSOR_BASIC = { 1, 4, 9 };
    public static final int[] SENSOR_ALL = { 1, 5, 4, 8, 9, 2, 19 };
}
