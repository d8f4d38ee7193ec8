package com.tencent.ams.music.widget.flipcard;

/**
 * The flip card's log, handed in by its host.
 */
public interface ILogProxy {
    void i(String tag, String msg);

    void e(String tag, String msg, Throwable t);
}
