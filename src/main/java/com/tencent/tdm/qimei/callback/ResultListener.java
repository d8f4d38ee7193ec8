package com.tencent.tdm.qimei.callback;

/**
 * Told how a vendor id prefetch ended: 2 when the vendor info is in or not needed, 4 when the
 * lookup timed out, 5 when collection is not allowed.
 */
public interface ResultListener {
    void onResult(int code);
}
