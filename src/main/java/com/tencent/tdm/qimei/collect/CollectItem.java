package com.tencent.tdm.qimei.collect;

/**
 * Data items the config's item filter can block, each with its bit in the filter.
 */
public enum CollectItem {
    AAID(1L),
    VENDOR_INFO(1L << 1);

    public final long bit;

    CollectItem(long bit) {
        this.bit = bit;
    }
}
