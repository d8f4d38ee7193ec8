package com.tencent.tkd.downloader.dns;

import com.tencent.tkd.downloader.network.NetworkMonitor;

/**
 * Default DNS manager, bound to the network monitor it is created with.
 */
public final class DnsManagerImpl implements IDnsManager {
    private final NetworkMonitor networkMonitor;

    public DnsManagerImpl(NetworkMonitor networkMonitor) {
        this.networkMonitor = networkMonitor;
    }
}
