package com.tencent.tkd.downloader.network;

/**
 * Telephony/network Monitor
 *
 */
public interface NetworkMonitor {

  /**
   * Answers from the system at call time rather than from a cached value.
   */
  NetworkType getNetworkType();

  /**
   * Add a listener, for network change callback
   * Note: should make sure listener function NOT leak here
   */
  void addListener(NetworkChangeListener listener);

  /**
   * A string of network type, sub type, MCC and MNC joined by underscores and ending with #.
   */
  String getNetworkDescriptor();

  interface NetworkChangeListener {

    void onNetworkChanged(NetworkType newType);
  }
}
