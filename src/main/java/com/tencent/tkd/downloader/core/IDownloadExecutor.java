/*
 * Runs submitted work; DownloadEnvImpl uses DownloadPool's executor when the config gives none.
 */
package com.tencent.tkd.downloader.core;

import com.tencent.tkd.downloader.NotProguard;

/**
 * 下载底层执行类接口，必要时可以通过TkdDownloaderConfig传递定制
 */
@NotProguard
public interface IDownloadExecutor {
  void execute(Runnable task);
}
