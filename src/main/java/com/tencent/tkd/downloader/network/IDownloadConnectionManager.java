/*
 * Source of IDownloadConnection objects; each implementation decides how connections are built.
 */
package com.tencent.tkd.downloader.network;

import com.tencent.tkd.downloader.NotProguard;

@NotProguard
public interface IDownloadConnectionManager {

  IDownloadConnection newDownloadConnection();
}
