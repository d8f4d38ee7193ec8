package com.tencent.tkd.downloader.network;

/**
 * Network type.
 *
 */
public enum NetworkType {
  NO_NETWORK,
  WIFI,
  MOBILE,
  /**
   * Declared but never produced by NetworkMonitorImpl.
   */
  QUEEN,
  UNKNOWN,
}
