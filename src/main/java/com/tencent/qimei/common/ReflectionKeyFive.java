package com.tencent.qimei.common;

/**
 * Marker whose run-time name ClassKeyJson reports.
 */
public final class ReflectionKeyFive {
}
