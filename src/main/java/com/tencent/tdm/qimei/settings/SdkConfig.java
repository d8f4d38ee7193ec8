package com.tencent.tdm.qimei.settings;

/**
 * One app key's collection settings. Preset ids win over collected ones; itemFilter blocks single
 * items (CollectItem bits).
 */
public final class SdkConfig {
    public volatile boolean collectEnabled = true;
    public volatile boolean aaidEnabled = true;
    public volatile boolean oaidEnabled = true;
    public volatile boolean prefetchEnabled = true;
    public volatile String presetAaid;
    public volatile String presetOaid;
    public volatile long itemFilter;
}
