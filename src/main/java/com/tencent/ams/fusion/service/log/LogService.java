package com.tencent.ams.fusion.service.log;

/**
 * Where the fusion SDK writes its log lines.
 */
public interface LogService {
    void v(String tag, String msg);

    void d(String tag, String msg);

    void i(String tag, String msg);

    void w(String tag, String msg);

    void e(String tag, String msg);

    void e(String tag, String msg, Throwable tr);
}
