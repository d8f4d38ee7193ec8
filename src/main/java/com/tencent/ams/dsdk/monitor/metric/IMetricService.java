package com.tencent.ams.dsdk.monitor.metric;

import java.util.List;

/**
 * Takes the dynamic SDK's metrics: a metric name hash, its value and its key/value tags. The
 * host names its class in DKConfiguration; MetricReporterHolder creates it.
 */
public interface IMetricService {
    void handle(long nameHash, double value, String[] keys, String[] values);

    void handle(long nameHash, double value, List<String> keys, List<String> values);

    void flush();

    void shutdownSafely();
}
