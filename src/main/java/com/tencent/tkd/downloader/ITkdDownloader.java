package com.tencent.tkd.downloader;

import java.util.List;

/**
 * desc: 下载SDK核心功能的代理接口定义.
 */
@NotProguard
public interface ITkdDownloader {

    /**
     * 开始新的下载任务
     *
     * @param url 下载URL
     * @return 结果码
     */
    int startDownload(String url);

    /**
     * 开始新的下载任务
     *
     * @param info 下载信息
     * @return 结果码
     */
    int startDownload(DownloadInfo info);

    /**
     * 通过下载URL获取已经存在的下载任务信息
     *
     * @param url 下载URL
     * @return 下载任务
     */
    DownloadTaskInfo getDownload(String url);

    /**
     * 获取所有的下载任务信息
     *
     * @return 下载任务集
     */
    List<DownloadTaskInfo> getAllDownloadList();

    /**
     * 暂停下载任务
     *
     * @param url 下载url
     */
    void pauseDownload(String url);

    /**
     * 删除下载任务
     *
     * @param url 下载url
     */
    void deleteDownload(String url);


    /**
     * 注册下载监听者
     *
     * @param listener 监听者
     */
    void addDownloadListener(DownloadListener listener);

    /**
     * 解除下载监听者的注册
     *
     * @param listener 监听者
     */
    void removeDownloadListener(DownloadListener listener);

    /**
     * 获取当前下载SDK的版本号
     *
     * @return 版本号
     */
    String getSdkVersion();
}
