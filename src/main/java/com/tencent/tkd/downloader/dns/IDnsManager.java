package com.tencent.tkd.downloader.dns;

import com.tencent.tkd.downloader.NotProguard;

/**
 * DNS解析管理器, may be handed in through TkdDownloaderConfig; the download environment exposes it.
 */
@NotProguard
public interface IDnsManager {
}
