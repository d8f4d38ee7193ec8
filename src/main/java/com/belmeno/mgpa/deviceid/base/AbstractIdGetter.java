/*
 * Holds the Context and result callback that the vendor-specific getters use to query a device ID
 * and report it.
 */
package com.belmeno.mgpa.deviceid.base;

import android.content.Context;

import com.belmeno.mgpa.deviceid.IDeviceIDGetter;

abstract class AbstractIdGetter {
    public Context context;
    public IDeviceIDGetter callback;

    public AbstractIdGetter(Context context, IDeviceIDGetter callback){
        this.context = context;
        this.callback = callback;
    }
}
