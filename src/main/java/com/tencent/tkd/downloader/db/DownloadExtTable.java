/*
 * Defines the SQLite table that stores extra key/value entries for download tasks, and creates it
 * if it is absent. Each Columns constant pairs a position with a column name, and createTable
 * builds its statement from those names in declaration order.
 */
package com.tencent.tkd.downloader.db;

import android.database.sqlite.SQLiteDatabase;

final class DownloadExtTable {
    static String tableName = "tkd_download_ext";

    public enum Columns {
        ID(0, "id"),
        TASK_ID(1, "task_id"),
        EXT_KEY(2, "ext_key"),
        EXT_MAP(3, "ext_value");
        
        final int index;
        final String name;

        private Columns(int index, String name) {
            this.index = index;
            this.name = name;
        }
    }

    DownloadExtTable() {
    }

    static void createTable(SQLiteDatabase database) {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE IF NOT EXISTS ");
        sb.append(tableName);
        sb.append(" (");
        sb.append(Columns.ID.name);
        // INTEGER PRIMARY KEY makes id the rowid alias, so SQLite assigns it when an insert leaves
        // it out.
        sb.append(" INTEGER PRIMARY KEY, ");
        sb.append(Columns.TASK_ID.name);
        sb.append(" TEXT, ");
        sb.append(Columns.EXT_KEY.name);
        sb.append(" TEXT, ");
        sb.append(Columns.EXT_MAP.name);
        sb.append(" TEXT );");
        database.execSQL(sb.toString());
    }
}
