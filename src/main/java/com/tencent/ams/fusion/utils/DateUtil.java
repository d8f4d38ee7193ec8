package com.tencent.ams.fusion.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Order dates are plain local days, written yyyy-MM-dd.
 */
public final class DateUtil {

    private DateUtil() {
    }

    /** A new format each call, since SimpleDateFormat is not thread-safe. */
    public static SimpleDateFormat getLocalDateFormat() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    }

    public static String getToday() {
        return getLocalDateFormat().format(new Date());
    }
}
