package com.tencent.tkd.downloader.extension;

import com.tencent.tkd.downloader.core.DownloadTask;

/**
 * Implementations may return the given task unchanged or wrap it, for example in a
 * CustomizedDownloadTask.
 */
public interface TaskFactory {
  /**
   * Maps a task to a customized task.
   *
   * @param task checking task.
   */
  DownloadTask create(DownloadTask task);
}
