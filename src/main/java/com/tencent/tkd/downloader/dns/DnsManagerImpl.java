package com.tencent.tkd.downloader.dns;

import com.tencent.tkd.downloader.network.NetworkMonitor;

/**
 * Default DNS manager; nothing in the downloader asks it to resolve yet.
 */
public final class DnsManagerImpl implements IDnsManager {
    public DnsManagerImpl(NetworkMonitor networkMonitor) {
    }
}
