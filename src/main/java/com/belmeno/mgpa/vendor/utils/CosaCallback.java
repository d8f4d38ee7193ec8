package com.belmeno.mgpa.vendor.utils;

/**
 * The callback binder a CosaService registers with the COSA service; what the service pushes goes
 * to that CosaService's content callback.
 */
public final class CosaCallback extends CosaSdkCallbackStub {
    public final CosaService outer;

    public CosaCallback(CosaService outer) {
        this.outer = outer;
    }
}
