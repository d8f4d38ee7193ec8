/*
 * Writes one column of one task's stored row, with the value's type given by ColumnType.
 */
package com.tencent.tkd.downloader.db;

/**
 * Description: 基本数据项操作
 */
public interface ColumnUpdater {

  void updateColumn(int taskId, ColumnType type, String columnName, Object value);
}
