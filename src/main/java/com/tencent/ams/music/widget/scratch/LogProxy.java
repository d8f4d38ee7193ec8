package com.tencent.ams.music.widget.scratch;

/**
 * The scratch card's log, handed in by its host; logLevel() is the lowest android.util.Log level
 * written.
 */
public interface LogProxy {
    int logLevel();

    void d(String tag, String msg);

    void i(String tag, String msg);

    void w(String tag, String msg);

    void e(String tag, String msg, Throwable t);
}
