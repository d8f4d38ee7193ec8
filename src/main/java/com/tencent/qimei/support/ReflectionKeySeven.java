package com.tencent.qimei.support;

/**
 * Marker whose run-time name ClassKeyJson reports.
 */
public final class ReflectionKeySeven {
}
