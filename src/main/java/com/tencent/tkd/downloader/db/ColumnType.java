/*
 * Lists the kinds of value a column can hold: int, long, string.
 */
package com.tencent.tkd.downloader.db;

public enum ColumnType {
    INT,
    LONG,
    STRING
}
