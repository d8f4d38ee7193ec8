package com.tencent.qimei.extra;

/**
 * Marker whose run-time name ClassKeyJson reports.
 */
public final class ReflectionKeyEight {
}
