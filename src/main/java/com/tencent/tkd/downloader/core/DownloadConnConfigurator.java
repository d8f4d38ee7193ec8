package com.tencent.tkd.downloader.core;

import android.os.SystemClock;

import com.tencent.tkd.downloader.utils.DownloadLog;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Retry policy that resizes its connect and read timeouts and its retry limit from the throughput
 * measured since the last evaluation. Callers feed it byte counts and connect time; isRetryable
 * turns them into a speed level, resets that window and compares the retry count, which only
 * getRetryDelay advances.
 */
final class DownloadConnConfigurator implements RetryPolicy {
  private static final int[] TIMEOUTS = new int[]{2000, 2000,
      4000, 3000, 4000, 2000, 2000, 3000, 4000};
  private AtomicInteger retryCount = new AtomicInteger(0);
  private long downloadedBytes = 0;
  private long startTime = 0;
  private long connectTime = 0;
  private int connTimeout = 10000;
  private int readTimeout = 15000;
  private int maxRetryTimes = 5;

  DownloadConnConfigurator() {
  }

  @Override
  public final int getReadTimeout() {
    return readTimeout;
  }

  @Override
  public final void addDownloadedBytes(long val) {
    downloadedBytes += val;
    if (startTime == 0) {
      // The measuring window starts at the first byte report, not at construction.
      startTime = SystemClock.elapsedRealtime();
    }
  }

  @Override
  public final int getConnectTimeout() {
    return connTimeout;
  }

  @Override
  public final void addConnectTime(long val) {
    connectTime = val;
  }

  @Override
  public final boolean isRetryable() {
    long t1 = SystemClock.elapsedRealtime();
    if (startTime > 0 && t1 - startTime > 0) {
      Level level;
      long usedTime = t1 - startTime;
      // Bytes per second: 102400 bytes over 1000 ms gives 102400, below 153600 (150 KiB), so LOW,
      // with 10 retries, a 30 s read timeout and twice the connect time.
      long speed = (long) (((float) downloadedBytes / (float) usedTime) * 1000.0f);
      int newMaxRetryTimes = 5;
      int newReadTimeout = 20 * 1000;
      int newConnTimeout = 0;
      if (speed < 150 * 1024) {
        level = Level.LOW;
        newMaxRetryTimes = 10;
        newReadTimeout = 30 * 1000;
        newConnTimeout = (int) (connectTime * 2.0f);
      } else if (speed < 550 * 1024) {
        level = Level.MEDIUM;
        newMaxRetryTimes = 10;
        newConnTimeout = (int) (connectTime * 1.5f);
      } else if (speed < 2 * 1024 * 1024) {
        level = Level.HIGH;
        newConnTimeout = (int) (connectTime * 1.2f);
      } else {
        level = Level.EXCELLENT;
        newConnTimeout = (int) (connectTime);
        newReadTimeout = 15 * 1000;
      }
      // The retry limit can grow but never drops back below an earlier value.
      maxRetryTimes = Math.max(maxRetryTimes, newMaxRetryTimes);
      // Connect timeout is clamped to 10 to 30 s: LOW with a 3000 ms connect time gives 6000,
      // raised to 10000.
      newConnTimeout = Math.max(10 * 1000, newConnTimeout);
      newConnTimeout = Math.min(newConnTimeout, 30 * 1000);
      connTimeout = newConnTimeout;
      readTimeout = newReadTimeout;
      DownloadLog.debug("TKD_DOWN::Configurator", "[UPDATE_CONFIGURATOR] usedTime=["+usedTime
          +"],speed=["+speed+"]"+",conn_time=["+connectTime+"]"+",downloading_bytes=["+downloadedBytes+"]"
          +",level=["+level+"],maxRetryTimes=["+maxRetryTimes+"],readTimeout=["+readTimeout+"],"
          +"connTimeout=["+connTimeout+"]");
      downloadedBytes = 0;
      startTime = 0;
      connectTime = 0;
    } else {
      DownloadLog.debug("TKD_DOWN::Configurator", "[IGNORE_START_EVALUATE]");
    }

    return retryCount.get() < maxRetryTimes;
  }

  @Override
  public final int getRetryDelay() {
    // Incremented before indexing, so the first call reads index 1 (2000 ms), the second 4000 ms,
    // and from the ninth call on 2000 ms.
    int count = retryCount.incrementAndGet();

    if (count >= TIMEOUTS.length) {
      return 2000;
    } else {
      return TIMEOUTS[count];
    }
  }

  @Override
  public final int getRetryCount() {
    return retryCount.get();
  }

  enum Level {
    LOW,
    MEDIUM,
    HIGH,
    EXCELLENT,
    UNKNOWN
  }
}
