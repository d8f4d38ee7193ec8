package com.tencent.tkd.downloader;

/**
 * desc: 下载SDK常量定义.
 */
@NotProguard
public class DownloadConst {

    /*
     * @brief 基础TAG
     **/
    public static final String BASE_TAG = "TKD_DOWN::";

    /*
     * @brief 默认的下载目录名
     **/
    public static final String DEFAULT_DOWNLOAD_FOLDER = "tkd_download";

    /*
     * @brief 默认的最大重定向次数
     **/
    static final int DEFAULT_MAX_REDIRECTED_TIMES = 10;

    /*
     * @brief 默认的同时下载多任务
     **/
    static final int DEFAULT_MAX_DOWNLOAD_COUNT_SAME_TIME = 4;

    /*
     * @brief 限速策略_不限速
     **/
    public static final int SPEED_POLICY_NO_LIMIT = 0;

    /*
     * @brief 正在下载临时文件名前缀
     **/
    public static final String DL_FILE_PREFIX = ".";

    /*
     * @brief 正在下载临时文件名后缀
     **/
    public static final String DL_FILE_SUFFIX = ".tkddtmp";

    /*
     * @brief SDK版本号
     **/
    public static final String SDK_VERSION = "0.0.14";
}
