package com.tencent.qimei.core;

/**
 * Marker whose run-time name ClassKeyJson reports.
 */
public final class ReflectionKeyTwo {
}
