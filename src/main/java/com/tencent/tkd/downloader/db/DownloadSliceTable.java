/*
 * Defines the SQLite table that records byte ranges of download slices, one row per slice of a
 * task, and creates it if it is absent. createTable builds the statement from the Columns names in
 * their declared order.
 */
package com.tencent.tkd.downloader.db;

import android.database.sqlite.SQLiteDatabase;

final class DownloadSliceTable {
    static String TABLE_NAME = "tkd_download_slice";

    public enum Columns {
        ID(0, "id"),
        TASK_ID(1, "task_id"),
        SLICE_INDEX(2, "index_id"),
        RANGE_LEFT(3, "range_left"),
        RANGE_RIGHT(4, "RANGE_RIGHT");
        
        public final int index;
        public final String name;

        private Columns(int index, String name) {
            this.index = index;
            this.name = name;
        }
    }

    DownloadSliceTable() {
    }

    static void createTable(SQLiteDatabase database) {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE IF NOT EXISTS ");
        sb.append(TABLE_NAME);
        sb.append(" (");
        sb.append(Columns.ID.name);
        // AUTOINCREMENT stops SQLite from reusing the ids of deleted rows.
        sb.append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
        sb.append(Columns.TASK_ID.name);
        sb.append(" INTEGER, ");
        sb.append(Columns.SLICE_INDEX.name);
        sb.append(" INTEGER, ");
        sb.append(Columns.RANGE_LEFT.name);
        // SQLite has no LONG type; this declared name gives the column NUMERIC affinity, which
        // still stores whole numbers as 64-bit integers.
        sb.append(" LONG, ");
        sb.append(Columns.RANGE_RIGHT.name);
        sb.append(" LONG);");
        database.execSQL(sb.toString());
    }
}
