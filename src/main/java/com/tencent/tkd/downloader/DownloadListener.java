/*
 * Callback interface that receives a download's new status together with its task info.
 */
package com.tencent.tkd.downloader;

/**
 * desc: 下载状态改变监听者.
 */
@NotProguard
public interface DownloadListener {

    void onDownloadStatusChanged(DownloadStatus status, DownloadTaskInfo taskInfo);

}
