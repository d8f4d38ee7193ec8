package com.tencent.ams.music.widget;

/**
 * What moves the shake-scroll ball: the gyroscope, or the mock trace of MockDataSource.
 */
public enum SensorType {
    GYROSCOPE,
    MOCK
}
