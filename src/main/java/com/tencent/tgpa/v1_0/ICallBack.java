package com.tencent.tgpa.v1_0;

import com.belmeno.mgpa.vendor.utils.SystemCallback2;

/**
 * Callback of the phone's TGPA game service, protocol v1 ("com.tencent.tgpa.v1_0.ICallBack",
 * written by hand as AIDL would): the service reports system events as (type, value).
 */
public interface ICallBack extends SystemCallback2 {

    abstract class Stub extends SystemCallback2.Stub implements ICallBack {
    }
}
