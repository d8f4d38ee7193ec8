/*
 * Holds a single process-wide ITkdDownloader, which the first init creates as a DownloadManager
 * and downloader() returns afterwards. The two-argument downloader() runs init and then fetches.
 */
package com.tencent.tkd.downloader;

import android.content.Context;

import com.tencent.tkd.downloader.core.DownloadManager;

/**
 * desc: TKD下载封装类，提供向业务模块暴露的下载能力.
 */
@NotProguard
public final class TkdDownload {

    /*
     * @brief 下载模块核心实现
     **/
    private static ITkdDownloader sDownloader;

    /*
     * @brief 是否初始化
     **/
    private static volatile boolean sIsInited = false;

    /**
     * 获取核心模块接口
     *
     * @return 接口
     */
    public static ITkdDownloader downloader() {
        // Calling this before any init throws IllegalStateException instead of returning null.
        if (!sIsInited) {
            throw new IllegalStateException("must invoke #init method first");
        }
        return sDownloader;
    }

    /**
     * 初始化并获取核心模块接口
     *
     * @param config 配置参数
     * @return 接口
     */
    public static ITkdDownloader downloader(Context appContext, TkdDownloaderConfig config) {
        init(appContext, config);
        return downloader();
    }

    /**
     * 初始化,只会生效一次
     *
     * @param appContext 业务应用的Context
     * @param config     SDK配置参数
     */
    public static void init(Context appContext, TkdDownloaderConfig config) {

        if (appContext == null) {
            throw new IllegalArgumentException("appContext is NULL");
        }

        if (config == null) {
            throw new IllegalArgumentException("config is NULL");
        }

        // Later calls still throw on null arguments but otherwise ignore their config. sDownloader
        // is written before the volatile flag, so a thread that sees the flag set also sees the
        // manager.
        if (!sIsInited) {
            sDownloader = new DownloadManager(appContext, config);
            sIsInited = true;
        }
    }

    /*
     * @desc 仅用于测试
     */
    static void resetForTest() {
        sIsInited = false;
        sDownloader = null;
    }
}
