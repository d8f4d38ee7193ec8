package com.tencent.tkd.downloader.utils;

import com.tencent.tkd.downloader.NotProguard;

/**
 * 日志接口, may be handed in through TkdDownloaderConfig to replace android.util.Log.
 */
@NotProguard
public interface IDownloadLogger {
    void d(String tag, String msg);

    void i(String tag, String msg);

    void w(String tag, String msg);

    void e(String tag, String msg);

    void e(String tag, String msg, Throwable e);

    void w(String tag, Throwable t);
}
