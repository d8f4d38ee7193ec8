package com.tencent.ams.fusion.utils;

import com.tencent.ams.fusion.service.log.LogService;
import com.tencent.ams.fusion.service.log.impl.DefaultLogService;

/**
 * The fusion SDK's log calls, written through its log service (logcat by default).
 */
public final class LogUtil {

    private static final LogService sLogService = new DefaultLogService();

    private LogUtil() {
    }

    public static void i(String tag, String msg) {
        sLogService.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        sLogService.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        sLogService.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        sLogService.e(tag, msg, tr);
    }
}
