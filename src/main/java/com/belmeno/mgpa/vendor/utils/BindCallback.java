package com.belmeno.mgpa.vendor.utils;

/**
 * Called once the phone's game service is bound and its connection set up.
 */
public interface BindCallback {
    void bindCallBack();
}
