/*
 * Describes the main SQLite table, which holds one row per download task: request details, file
 * location, size and checksum data, state, error and timing fields. createTable creates the table
 * if it is absent. Columns gives every column a position and a name. createTable joins the names
 * with their SQL types in that same order, so each index equals the column's position in the
 * created table. Because of IF NOT EXISTS, an existing table keeps its old layout untouched, so
 * adding a column here does not change a table that already exists.
 */
package com.tencent.tkd.downloader.db;

import android.database.sqlite.SQLiteDatabase;

public final class DownloadTable {
    /**
     * This field is public, static and not final, so any code can reassign it; createTable reads
     * it at the moment it is called.
     */
    public static String TABLE_NAME = "tkd_download";

    public enum Columns {
        TASK_ID(0, "id"),
        URL(1, "url"),
        FILE_NAME(2, "file_name"),
        FOLDER_PATH(3, "folder_path"),
        COOKIE(4, "cookie"),
        REFERER(5, "referer"),
        PKG_NAME(6, "pkg_name"),
        BUSINESS_ID(7, "business_id"),
        DOWNLOAD_PRIORITY(8, "priority"),
        FILE_MD5(9, "c_file_md5"),
        NETWORK_POLICY(10, "network_policy"),
        EXTRA(11, "extra"),
        FILE_SIZE(12, "c_file_size"),
        RETRY_URL(13, "retry_url"),
        TYPE(14, "task_type"),
        STATUS(15, "status"),
        DOWNLOAD_SIZE(16, "down_size"),
        PROGRESS(17, "progress"),
        PAUSE_REASON(18, "reason"),
        ERROR_CODE(19, "err_code"),
        ERROR_MSG(20, "err_msg"),
        CREATE_TIME(21, "create_time"),
        DONE_TIME(22, "done_time"),
        REMOTE_FILE_SIZE(23, "r_file_size"),
        REMOTE_MD5(24, "r_file_md5"),
        E_TAG(25, "e_tag"),
        UNIQUE_ID(26, "unique_id"),
        TEMP_FILE_NAME(27, "tmp_file_name"),
        DETECT_RESULT(28, "detect_result"),
        REAL_PATH(29, "real_path"),
        RUN_PATH(30, "run_path"),
        STAGE(31, "stage"),
        IS_POST(32, "is_post"),
        POST_DATA(33, "post_data"),
        SUMMARY(34, "summary"),
        HOST(35, "host"),
        EXT_MAP(36, "ext_map"),
        /**
         * TAIL gets no column in createTable; its index, one past EXT_MAP, equals the number of
         * real columns, which is 37.
         */
        TAIL(37, "tail_not_db_item");
        
        /**
         * Zero-based position of the column, matching the order in which createTable emits it; for
         * example, STATUS is 15.
         */
        public final int index;
        public final String name;

        private Columns(int index, String name) {
            this.index = index;
            this.name = name;
        }
    }

    static void createTable(SQLiteDatabase database) {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE IF NOT EXISTS ");
        sb.append(TABLE_NAME);
        sb.append(" (");
        sb.append(Columns.TASK_ID.name);
        // INTEGER PRIMARY KEY makes the task id the rowid alias, so ids are unique and SQLite
        // assigns one when an insert leaves it out.
        sb.append(" INTEGER PRIMARY KEY, ");
        sb.append(Columns.URL.name);
        sb.append(" TEXT, ");
        sb.append(Columns.FILE_NAME.name);
        sb.append(" TEXT, ");
        sb.append(Columns.FOLDER_PATH.name);
        sb.append(" TEXT, ");
        sb.append(Columns.COOKIE.name);
        sb.append(" TEXT, ");
        sb.append(Columns.REFERER.name);
        sb.append(" TEXT, ");
        sb.append(Columns.PKG_NAME.name);
        sb.append(" TEXT, ");
        sb.append(Columns.BUSINESS_ID.name);
        sb.append(" TEXT, ");
        sb.append(Columns.DOWNLOAD_PRIORITY.name);
        sb.append(" INTEGER, ");
        sb.append(Columns.FILE_MD5.name);
        sb.append(" TEXT, ");
        sb.append(Columns.NETWORK_POLICY.name);
        sb.append(" INTEGER, ");
        sb.append(Columns.EXTRA.name);
        sb.append(" TEXT, ");
        sb.append(Columns.FILE_SIZE.name);
        // DEFAULT 0 gives rows inserted without a size a zero rather than NULL; down_size below
        // does the same, while the other LONG columns default to NULL.
        sb.append(" LONG DEFAULT 0, ");
        sb.append(Columns.RETRY_URL.name);
        sb.append(" TEXT, ");
        sb.append(Columns.TYPE.name);
        sb.append(" INTEGER, ");
        sb.append(Columns.STATUS.name);
        sb.append(" INTEGER, ");
        sb.append(Columns.DOWNLOAD_SIZE.name);
        sb.append(" LONG DEFAULT 0, ");
        sb.append(Columns.PROGRESS.name);
        sb.append(" INTEGER, ");
        sb.append(Columns.PAUSE_REASON.name);
        sb.append(" INTEGER, ");
        sb.append(Columns.ERROR_CODE.name);
        sb.append(" INTEGER, ");
        sb.append(Columns.ERROR_MSG.name);
        sb.append(" TEXT, ");
        sb.append(Columns.CREATE_TIME.name);
        sb.append(" LONG, ");
        sb.append(Columns.DONE_TIME.name);
        sb.append(" LONG, ");
        sb.append(Columns.REMOTE_FILE_SIZE.name);
        sb.append(" LONG, ");
        sb.append(Columns.REMOTE_MD5.name);
        sb.append(" TEXT, ");
        sb.append(Columns.E_TAG.name);
        sb.append(" TEXT, ");
        sb.append(Columns.UNIQUE_ID.name);
        sb.append(" TEXT, ");
        sb.append(Columns.TEMP_FILE_NAME.name);
        sb.append(" TEXT, ");
        sb.append(Columns.DETECT_RESULT.name);
        sb.append(" INTEGER, ");
        sb.append(Columns.REAL_PATH.name);
        sb.append(" TEXT, ");
        sb.append(Columns.RUN_PATH.name);
        sb.append(" TEXT, ");
        sb.append(Columns.STAGE.name);
        sb.append(" INTEGER, ");
        sb.append(Columns.IS_POST.name);
        // SQLite has no boolean type, so this flag is stored as an INTEGER.
        sb.append(" INTEGER, ");
        sb.append(Columns.POST_DATA.name);
        sb.append(" TEXT, ");
        sb.append(Columns.SUMMARY.name);
        sb.append(" TEXT, ");
        sb.append(Columns.HOST.name);
        sb.append(" TEXT, ");
        sb.append(Columns.EXT_MAP.name);
        // The closing parenthesis follows the last column; a new column goes before it, and it
        // needs a matching Columns entry placed ahead of TAIL so the indexes stay aligned.
        sb.append(" TEXT);");
        database.execSQL(sb.toString());
    }
}
