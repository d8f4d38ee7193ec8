/*
 * Settings and shared services the downloader core reads: redirect, concurrency, slicing, Wi-Fi
 * resume and speed limits, plus buffers, executor, status notifier, network monitor, DNS,
 * connections and retry policies.
 */
package com.tencent.tkd.downloader.config;

import com.tencent.tkd.downloader.cache.BufferProvider;
import com.tencent.tkd.downloader.core.IDownloadExecutor;
import com.tencent.tkd.downloader.core.RetryPolicy;
import com.tencent.tkd.downloader.core.TaskStatusNotifier;
import com.tencent.tkd.downloader.dns.IDnsManager;
import com.tencent.tkd.downloader.network.IDownloadConnection;
import com.tencent.tkd.downloader.network.NetworkMonitor;

/**
 * 内部类对外依赖项
 */
public interface DownloadEnv {
  int getMaxRedirectTimes();
  int getMaxDownloadCountSameTime();
  boolean isSingleSlice();
  boolean isAutoResumeByWiFi();
  long getLimitedSpeed();
  BufferProvider getBufferProvider();
  IDownloadExecutor getExecutor();
  TaskStatusNotifier getDispatcher();
  NetworkMonitor getNetworkMonitor();
  /**
   * DownloadEnvImpl returns a new connection and a new retry policy on each create call.
   */
  IDownloadConnection createConnection();
  IDnsManager getDnsManager();
  RetryPolicy createConfigurator();
}
