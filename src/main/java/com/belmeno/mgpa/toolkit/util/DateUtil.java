package com.belmeno.mgpa.toolkit.util;

public class DateUtil {

    public enum DatePattern {
        /** Compact, for ids: 20240131235959. */
        PATTERN1("yyyyMMddHHmmss"),
        /** Readable, for report times: 2024-01-31 23:59:59. */
        PATTERN2("yyyy-MM-dd HH:mm:ss");

        private final String format;

        DatePattern(String format) {
            this.format = format;
        }

        public String getFormat() {
            return format;
        }
    }

    public static String getCurrentTime(String pattern) {
        return com.belmeno.tgpatask.transceivertool.util.DateUtil.getCurrentTime(pattern);
    }

    public static String getCurrentTimeStampMillis() {
        return String.valueOf(System.currentTimeMillis());
    }
}
