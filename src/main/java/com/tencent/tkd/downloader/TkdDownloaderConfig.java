/*
 * Holds the download SDK's tuning options and pluggable components as an immutable value built
 * through the nested Builder. The builder starts from defaults taken from DownloadConst, and
 * build() hands its fields to the private constructor, which rejects non-positive counts before
 * storing anything. The finished config is passed to TkdDownload.init, where it is used to create
 * the DownloadManager.
 */
package com.tencent.tkd.downloader;

import com.tencent.tkd.downloader.core.IDownloadExecutor;
import com.tencent.tkd.downloader.dns.IDnsManager;
import com.tencent.tkd.downloader.network.IDownloadConnectionManager;
import com.tencent.tkd.downloader.utils.IDownloadLogger;

/**
 * desc: 下载SDK定制参数.
 */
@NotProguard
public final class TkdDownloaderConfig {

    /*
     * @brief Log.TAG
     **/
    private static final String TAG = "TkdDownloaderConfig";

    /*
     * @brief 最大可重定向次数
     **/
    public final int maxRedirectedTimes;

    /*
     * @brief 最大可同时下载任务个数
     **/
    public final int maxDownloadCountSameTime;

    /*
     * @brief 是否单分片下载
     **/
    public final boolean isSingleSlice;

    /*
     * @brief 回到WiFi网络时是否自动恢复，默认为true
     **/
    public final boolean isAutoResumeByWiFi;

    /*
     * @brief 限速策略
     **/
    public final long limitedSpeed;

    /*
     * @brief 任务执行器
     **/
    public final IDownloadExecutor executor;

    /*
     * @brief HTTP连接管理
     **/
    public final IDownloadConnectionManager connectionManager;

    /*
     * @brief DNS解析管理器
     **/
    public final IDnsManager dnsManager;

    /*
     * @brief 打印接口
     **/
    public final IDownloadLogger logger;

    /**
     * Only the counts are checked: limitedSpeed may be any value and the four components may be
     * null, since nothing here tests them.
     */
    private TkdDownloaderConfig(int maxRedirectedTimes,
                                int maxDownloadCountSameTime,
                                boolean isSingleSlice,
                                boolean isAutoResumeByWiFi,
                                long limitedSpeed,
                                IDownloadExecutor executor,
                                IDownloadConnectionManager manager,
                                IDnsManager dnsManager,
                                IDownloadLogger logger) {

        // Example: new Builder().maxRedirectedTimes(0).build() fails here with
        // IllegalArgumentException, so bad values surface at build time rather than during a
        // download.
        if (maxRedirectedTimes <= 0) {
            throw new IllegalArgumentException("config.maxRedirectedTimes must bigger than zero");
        }

        if (maxDownloadCountSameTime <= 0) {
            throw new IllegalArgumentException("config.maxDownloadCountSameTime must bigger than zero");
        }

        this.isSingleSlice = isSingleSlice;
        this.isAutoResumeByWiFi = isAutoResumeByWiFi;
        this.limitedSpeed = limitedSpeed;
        this.maxRedirectedTimes = maxRedirectedTimes;
        this.maxDownloadCountSameTime = maxDownloadCountSameTime;
        this.executor = executor;
        this.connectionManager = manager;
        this.dnsManager = dnsManager;
        this.logger = logger;
    }

    @NotProguard
    public static final class Builder {

        /**
         * The defaults are 10 redirects and 4 simultaneous tasks, both from DownloadConst. The
         * fields are package-private, so code in this package can read them before build().
         */
        int maxRedirectedTimes = DownloadConst.DEFAULT_MAX_REDIRECTED_TIMES;

        int maxDownloadCountSameTime = DownloadConst.DEFAULT_MAX_DOWNLOAD_COUNT_SAME_TIME;

        boolean isSingleSlice = false;

        /**
         * Automatic resume on returning to WiFi is on by default.
         */
        boolean isAutoResumeByWiFi = true;

        /**
         * 0 equals SPEED_POLICY_NO_LIMIT, so speed is unlimited unless a value is set.
         */
        long limitedSpeed = DownloadConst.SPEED_POLICY_NO_LIMIT;

        /**
         * Components default to null when no setter is called, and the constructor accepts them
         * that way.
         */
        IDownloadExecutor executor;

        IDownloadConnectionManager connectionManager;

        IDnsManager dnsManager;

        IDownloadLogger logger;

        /**
         * Setters only store the value; a zero or negative count is reported by build(), not here.
         */
        public final Builder maxRedirectedTimes(int maxRedirectedTimes) {
            this.maxRedirectedTimes = maxRedirectedTimes;
            return this;
        }

        public final Builder maxDownloadCountSameTime(int maxDownloadCountSameTime) {
            this.maxDownloadCountSameTime = maxDownloadCountSameTime;
            return this;
        }

        public final Builder isSingleSlice(boolean isSingleSlice) {
            this.isSingleSlice = isSingleSlice;
            return this;
        }

        public final Builder isAutoResumeByWiFi(boolean isAutoResumeByWiFi) {
            this.isAutoResumeByWiFi = isAutoResumeByWiFi;
            return this;
        }

        public final Builder limitedSpeed(long limitedSpeed) {
            this.limitedSpeed = limitedSpeed;
            return this;
        }

        public final Builder executor(IDownloadExecutor executor) {
            this.executor = executor;
            return this;
        }

        public final Builder connectionManager(IDownloadConnectionManager manager) {
            this.connectionManager = manager;
            return this;
        }

        public final Builder dnsManager(IDnsManager dnsManager) {
            this.dnsManager = dnsManager;
            return this;
        }

        public final Builder logger(IDownloadLogger logger) {
            this.logger = logger;
            return this;
        }

        /**
         * Each call validates and builds a new config from the builder's current values. The
         * builder can therefore be reused after a failed build once the bad value is corrected.
         */
        public final TkdDownloaderConfig build() {
            return new TkdDownloaderConfig(
                    this.maxRedirectedTimes,
                    this.maxDownloadCountSameTime,
                    this.isSingleSlice,
                    this.isAutoResumeByWiFi,
                    this.limitedSpeed,
                    this.executor,
                    this.connectionManager,
                    this.dnsManager,
                    this.logger
            );
        }
    }
}
