package com.belmeno.mgpa.vendorsdk.v2_0;

import com.belmeno.mgpa.vendor.utils.SystemCallback2;

/**
 * Callback of the phone's game service, vendor SDK v2
 * ("com.belmeno.mgpa.vendorsdk.v2_0.ICallBack"): the service reports system events as (type, value).
 */
public interface ICallBack extends SystemCallback2 {

    abstract class Stub extends SystemCallback2.Stub implements ICallBack {
    }
}
