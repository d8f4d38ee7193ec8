/*
 * Persistence contract for download tasks and their byte-range slices, which also inherits
 * single-column updates from ColumnUpdater; DownloadDatabase implements it on SQLite.
 */
package com.tencent.tkd.downloader.db;

import com.tencent.tkd.downloader.DownloadInfo;
import com.tencent.tkd.downloader.core.DownloadTask;
import com.tencent.tkd.downloader.range.ByteRange;

import java.util.List;

/**
 * Description: 下载持久层访问接口
 */
public interface DownloadDao extends ColumnUpdater {

  DownloadTask insertTask(DownloadInfo info);

  DownloadTask getTaskByUrl(String url);

  List<DownloadTask> getUnfinishedTasks();

  /**
   * In DownloadDatabase this only computes the ranges and stores nothing; replaceSlices is what
   * saves them.
   */
  List<ByteRange> splitSlices(int taskId, long fileSize, boolean forceSkipSlice);

  void deleteSlices(int taskId);

  void updateSlice(int taskId, ByteRange range);

  void replaceSlices(int taskId, List<ByteRange> slices);

  List<DownloadTask> getNotDeletedTasks();

  List<ByteRange> getSlices(int taskId);

  void deleteTask(int taskId);

}
