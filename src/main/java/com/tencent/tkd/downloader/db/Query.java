/*
 * Describes one table query for queryList: the table, the filter, bound arguments, the ordering
 * and row mapping.
 */
package com.tencent.tkd.downloader.db;

import android.database.Cursor;

/**
 * Description: 数据库查询
 */
public interface Query<R> {

  R mapRow(Cursor cursor);

  String getOrderBy();

  String[] getSelectionArgs();

  String getTableName();

  String getSelection();
}
