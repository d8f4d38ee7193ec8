package com.tencent.tdm.qimei.device;

import com.tencent.tdm.oaid2.VendorManager;
import com.tencent.tdm.qimei.idsource.TaskHolder;

/**
 * Takes the vendor lookup's answer into DeviceInfo and ends the prefetch with code 2, unless its
 * timeout has already ended it. A late answer still keeps its ids.
 */
public final class VendorCallback {
    public final DeviceInfo info;
    public final TaskHolder holder;

    public VendorCallback(DeviceInfo info, TaskHolder holder) {
        this.info = info;
        this.holder = holder;
    }

    public void onVendorInfo(VendorManager vendor) {
        info.vaid = vendor.vaid;
        info.vendorId = vendor.oaid;
        synchronized (holder.owner.lock) {
            if (!holder.owner.done) {
                holder.listener.onResult(2);
                holder.owner.done = true;
            }
        }
    }
}
