package com.tencent.ams.dynamicwidget.streamad

/**
 * 下载状态DTO
 *
 * @property status 下载状态
 * @property progress 下载进度
 * @property text 状态文本
 */
internal data class DownloadStatusInfo(
    val status: Int,
    val progress: Float,
    val text: String
)
