package com.tencent.tdm.qimei.idsource;

public interface IdSource {
    /**
     * Supplies one id string on demand; IdCacheManager calls it only for an empty slot.
     */
    String getId();
}
