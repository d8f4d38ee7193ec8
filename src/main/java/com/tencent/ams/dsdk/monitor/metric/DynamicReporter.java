package com.tencent.ams.dsdk.monitor.metric;

/**
 * Turns the dynamic SDK's engine events into metrics for MetricReporterHolder: the name's hash,
 * a value (1 for a start, the elapsed ms otherwise) and the engine's tags.
 */
public final class DynamicReporter {

    static final String CREATE_ENGINE_START = "dk_create_engine_start";
    static final String CREATE_ENGINE_FAIL = "dk_create_engine_fail";
    static final String CREATE_ENGINE_SUCCESS = "dk_create_engine_success";

    private static final String[] ENGINE_KEYS = {"engine_name", "module_id", "bundle_version", "ad_type"};
    private static final String[] ENGINE_FAIL_KEYS = {"engine_name", "module_id", "bundle_version", "ad_type", "error_code"};

    private DynamicReporter() {
    }

    public static void reportDKCreateEngineStart(String engineName, String moduleId, String bundleVersion, String adType) {
        report(CREATE_ENGINE_START, 1, ENGINE_KEYS, new String[]{engineName, moduleId, bundleVersion, adType});
    }

    public static void reportDKCreateEngineFail(long delta, int errorCode, String engineName, String moduleId,
            String bundleVersion, String adType) {
        report(CREATE_ENGINE_FAIL, delta, ENGINE_FAIL_KEYS,
                new String[]{engineName, moduleId, bundleVersion, adType, String.valueOf(errorCode)});
    }

    public static void reportDKCreateEngineSuccess(long delta, String engineName, String moduleId, String bundleVersion,
            String adType) {
        report(CREATE_ENGINE_SUCCESS, delta, ENGINE_KEYS, new String[]{engineName, moduleId, bundleVersion, adType});
    }

    private static void report(String name, double value, String[] keys, String[] values) {
        MetricReporterHolder.getInstance().handle(name.hashCode(), value, keys, values);
    }
}
