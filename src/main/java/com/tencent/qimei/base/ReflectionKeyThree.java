package com.tencent.qimei.base;

/**
 * Marker whose run-time name ClassKeyJson reports.
 */
public final class ReflectionKeyThree {
}
