/*
 * A runner starts, pauses with a reason or is destroyed, exposes its task, and reports outcomes to
 * the callback set through setCallback.
 */
package com.tencent.tkd.downloader.core;

import com.tencent.tkd.downloader.DownloadErrorDetail;
import com.tencent.tkd.downloader.NotProguard;
import com.tencent.tkd.downloader.PauseReason;

/**
 * 下载单元类接口
 */
@NotProguard
public interface IDownloadRunner {
  void start();
  void pause(PauseReason reason);
  void destroy();
  DownloadTask getDownloadTask();
  void setCallback(Callback callback);

  /**
   * Each method receives the runner and its task, plus the error detail on failure or the reason
   * on pause.
   */
  @NotProguard
  public interface Callback {
    void onRunnerOk(IDownloadRunner runner, DownloadTask task);
    void onRunnerFailed(IDownloadRunner runner, DownloadTask task, DownloadErrorDetail errorCode);
    void onRunnerPause(IDownloadRunner runner, DownloadTask task, PauseReason reason);
  }
}
