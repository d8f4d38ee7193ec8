/*
 * Hands out connections that all share one OkHttpClient, created on first use through a holder
 * class, so they reuse its connection pool.
 */
package com.tencent.tkd.downloader.network;

import okhttp3.OkHttpClient;

public final class OkHttpConnectionManager implements IDownloadConnectionManager {

  @Override public final IDownloadConnection newDownloadConnection() {
    return new OkHttpConnection(OkHttpClientHolder.client);
  }

  static final class OkHttpClientHolder {
    private static final OkHttpClient client = new OkHttpClient();
  }
}
