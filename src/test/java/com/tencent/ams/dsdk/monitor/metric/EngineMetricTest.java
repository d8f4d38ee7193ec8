package com.tencent.ams.dsdk.monitor.metric;

import static org.junit.Assert.assertEquals;

import com.tencent.ams.dsdk.core.DKConfiguration;
import com.tencent.ams.dsdk.data.ModuleInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class EngineMetricTest {
    /** What reached the configured metric services, across the instances the holder made. */
    static final List<String> received = Collections.synchronizedList(new ArrayList<>());
    static int created;

    public static class RecordingMetricService implements IMetricService {
        public RecordingMetricService() {
            created++;
        }

        @Override
        public void handle(long nameHash, double value, String[] keys, String[] values) {
            received.add(nameHash + "=" + value + " " + Arrays.toString(keys) + Arrays.toString(values));
        }

        @Override
        public void handle(long nameHash, double value, List<String> keys, List<String> values) {
            received.add(nameHash + "=" + value + " " + keys + values);
        }

        @Override
        public void flush() {
            received.add("flush");
        }

        @Override
        public void shutdownSafely() {
            received.add("shutdown");
        }
    }

    @Before
    public void configureService() {
        // The holder is process-wide and creates its service on first use, so the class is named first.
        DKConfiguration.setReportServiceProvider(RecordingMetricService.class);
        received.clear();
    }

    @After
    public void clearService() {
        DKConfiguration.setReportServiceProvider(null);
    }

    @Test
    public void engineCreateMetricsGoThroughTheConfiguredService() {
        EngineMetricHelper helper = EngineMetricHelper.getMetricHelper(
                new ModuleInfo("GDTTangramSplash-mosaic", "1.2.0"), Map.of("PKAT", "3"), "mosaic");
        String tags = "[mosaic, GDTTangramSplash-mosaic, 1.2.0, 3";

        helper.onWillCreateEngine();
        ShadowSystemClock.advanceBy(Duration.ofMillis(250));
        helper.onEngineInitializeError(-7);
        helper.onEngineInitialized();
        MetricReporterHolder.getInstance().flush();
        MetricReporterHolder.getInstance().shutdownSafely();

        assertEquals(List.of(
                "dk_create_engine_start".hashCode() + "=1.0 [engine_name, module_id, bundle_version, ad_type]" + tags + "]",
                "dk_create_engine_fail".hashCode() + "=250.0 [engine_name, module_id, bundle_version, ad_type, error_code]"
                        + tags + ", -7]",
                "dk_create_engine_success".hashCode() + "=250.0 [engine_name, module_id, bundle_version, ad_type]" + tags + "]",
                "flush", "shutdown"), received);
        assertEquals(1, created);
    }

    @Test
    public void missingModuleInfoOrExtrasReportNullTagsAndNullTagListsAreDropped() {
        EngineMetricHelper.getMetricHelper(null, null, "mosaic").onWillCreateEngine();
        MetricReporterHolder.getInstance().handle(1L, 2.0, (String[]) null, new String[0]);
        MetricReporterHolder.getInstance().handle(1L, 2.0, List.of("k"), null);
        MetricReporterHolder.getInstance().handle(3L, 4.0, List.of("k"), List.of("v"));

        assertEquals(List.of("dk_create_engine_start".hashCode()
                        + "=1.0 [engine_name, module_id, bundle_version, ad_type][mosaic, null, null, null]",
                "3=4.0 [k][v]"), received);
    }
}
