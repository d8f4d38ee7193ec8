package com.tencent.tdm.qimei.collect;

public abstract class CollectPolicy {
    /**
     * An item is allowed unless its bit is set in the filter.
     */
    public static boolean isAllowed(CollectItem item, long itemFilter) {
        return (itemFilter & item.bit) == 0;
    }
}
