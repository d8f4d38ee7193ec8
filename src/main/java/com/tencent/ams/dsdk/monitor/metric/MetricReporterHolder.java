package com.tencent.ams.dsdk.monitor.metric;

import com.tencent.ams.dsdk.core.DKConfiguration;
import com.tencent.ams.mosaic.utils.MLog;

import java.util.List;

public class MetricReporterHolder {
	private static final String TAG = "MetricReporterHolder";

	private static volatile MetricReporterHolder INSTANCE;

	private MetricReporterHolder() {
		// The created service is stored in the field by getReportExecutor.
		mReportExecutor = getReportExecutor();
	}

	public static MetricReporterHolder getInstance() {
		if (INSTANCE == null) {
			synchronized (MetricReporterHolder.class) {
				if (INSTANCE == null) {
					INSTANCE = new MetricReporterHolder();
				}
			}
		}
		return INSTANCE;
	}

	private IMetricService mReportExecutor;

	synchronized void setReportExecutor(IMetricService executor) {
		// The old service is flushed and then shut down before being replaced, so pending metrics
		// go out first.
		if (mReportExecutor != null) {
			mReportExecutor.flush();
			mReportExecutor.shutdownSafely();
		}

		mReportExecutor = executor;
	}

	synchronized IMetricService getReportExecutor() {
		// While the field is null, a call builds a fresh instance through reflection and
		// stores it. A failure is logged and null is returned.
		if (mReportExecutor == null) {
			// Instantiate the configured service class through its no-arg constructor
			Class provider = DKConfiguration.getReportServiceProvider();
			if (provider != null) {
				try {
					mReportExecutor = (IMetricService) provider.getConstructor().newInstance();
				} catch (Exception e) {
					MLog.e(TAG, e);
				}
			}
		}
		return mReportExecutor;
	}

	public void handle(long nameHash, double value, String[] keys, String[] values) {
		IMetricService executor = getReportExecutor();
		if (executor == null) {
			return;
		}

		// Metrics whose keys or values are null are dropped.
		if (keys != null && values != null) {
			executor.handle(nameHash, value, keys, values);
		}
	}

	public void handle(long nameHash, double value, List<String> keys, List<String> values) {
		IMetricService executor = getReportExecutor();
		if (executor == null) {
			return;
		}

		if(keys != null && values != null) {
			executor.handle(nameHash, value, keys, values);
		}
	}

	public void flush() {
		// Reads the field directly, so no service is created just to flush or shut it down.
		IMetricService executor = mReportExecutor;
		if (executor != null) {
			executor.flush();
		}
	}

	public void shutdownSafely() {
		IMetricService executor = mReportExecutor;
		if (executor != null) {
			executor.shutdownSafely();
		}
	}
}
