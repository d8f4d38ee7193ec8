/*
 * Builds the runtime environment from a TkdDownloaderConfig, filling in defaults where the config
 * leaves the executor, connection manager or DNS manager null. Plain settings are copied once here
 * and services built here are returned by the getters, except the dispatcher, which is the shared
 * CallbackThread singleton, and connections and retry policies, which are made fresh on each call.
 */
package com.tencent.tkd.downloader.core;

import android.content.Context;

import com.tencent.tkd.downloader.TkdDownloaderConfig;
import com.tencent.tkd.downloader.cache.BufferPool;
import com.tencent.tkd.downloader.cache.BufferProvider;
import com.tencent.tkd.downloader.config.DownloadEnv;
import com.tencent.tkd.downloader.dns.DnsManagerImpl;
import com.tencent.tkd.downloader.dns.IDnsManager;
import com.tencent.tkd.downloader.network.IDownloadConnection;
import com.tencent.tkd.downloader.network.IDownloadConnectionManager;
import com.tencent.tkd.downloader.network.NetworkMonitor;
import com.tencent.tkd.downloader.network.NetworkMonitorImpl;
import com.tencent.tkd.downloader.network.OkHttpConnectionManager;
import com.tencent.tkd.downloader.utils.DownloadLog;
import com.tencent.tkd.downloader.utils.IDownloadLogger;

final class DownloadEnvImpl implements DownloadEnv {
  private final int maxRedirectTimes;
  private final int maxDownloadCountSameTime;
  private final boolean singleSlice;
  private final boolean autoResumeByWiFi;
  private final long limitedSpeed;
  /**
   * Each environment gets its own buffer pool.
   */
  private BufferProvider bufferProvider = new BufferPool();
  private final IDownloadExecutor executor;
  private final IDownloadConnectionManager connectionManager;
  private NetworkMonitor networkMonitor;
  private final IDnsManager dnsManager;
  private final Context context;

  DownloadEnvImpl(Context context, TkdDownloaderConfig config) {
    IDownloadLogger logger = config.logger;
    // A null logger leaves DownloadLog's current logger unchanged.
    if (logger != null) {
      DownloadLog.setLogger(logger);
    }
    this.maxRedirectTimes = config.maxRedirectedTimes;
    this.maxDownloadCountSameTime = config.maxDownloadCountSameTime;
    this.singleSlice = config.isSingleSlice;
    this.autoResumeByWiFi = config.isAutoResumeByWiFi;
    this.limitedSpeed = config.limitedSpeed;

    // The config's executor wins; DownloadPool supplies one only when it is null.
    IDownloadExecutor executor = config.executor;
    if (executor == null) {
      executor = DownloadPool.getExecutor();
    }

    this.executor = executor;

    IDownloadConnectionManager connMgr = config.connectionManager;
    if (connMgr == null) {
      connMgr = new OkHttpConnectionManager();
    }
    this.connectionManager = connMgr;
    // The monitor is created before the DNS fallback because DnsManagerImpl takes it; a DNS
    // manager from the config does not receive it.
    this.networkMonitor = new NetworkMonitorImpl(context);
    IDnsManager dnsManager = config.dnsManager;
    if (dnsManager == null) {
      dnsManager = new DnsManagerImpl(networkMonitor);
    }
    this.dnsManager = dnsManager;
    this.context = context;
  }

  @Override
  public final int getMaxRedirectTimes() {
    return maxRedirectTimes;
  }

  @Override
  public final int getMaxDownloadCountSameTime() {
    return maxDownloadCountSameTime;
  }

  @Override
  public final boolean isSingleSlice() {
    return singleSlice;
  }

  @Override
  public final boolean isAutoResumeByWiFi() {
    return autoResumeByWiFi;
  }

  @Override
  public final long getLimitedSpeed() {
    return limitedSpeed;
  }

  @Override
  public final BufferProvider getBufferProvider() {
    return bufferProvider;
  }

  @Override
  public final IDownloadExecutor getExecutor() {
    return this.executor;
  }

  @Override
  public final TaskStatusNotifier getDispatcher() {
    // Every environment returns the same singleton, so all of them share one listener list.
    return CallbackThread.getInstance();
  }

  @Override
  public final NetworkMonitor getNetworkMonitor() {
    return networkMonitor;
  }

  @Override
  public final IDownloadConnection createConnection() {
    // Each call asks the connection manager chosen in the constructor for a new connection.
    return this.connectionManager.newDownloadConnection();
  }

  @Override
  public final IDnsManager getDnsManager() {
    return dnsManager;
  }

  @Override
  public final RetryPolicy createConfigurator() {
    // A new policy per call, so each caller keeps its own retry count and timeouts.
    return new DownloadConnConfigurator();
  }
}
