/*
 * Runs after the delay StartupTask schedules. Under the owner's lock, and only if nothing has
 * marked the owner done, it sets vendorStatus to 10, reports result 4 and marks the owner done, so
 * a later check of done skips reporting.
 */
package com.tencent.tdm.qimei.idsource;

import com.tencent.tdm.qimei.callback.ResultListener;
import com.tencent.tdm.qimei.device.DeviceInfo;

public final class TimeoutTask implements Runnable {
    public final ResultListener listener;
    public final ProviderState owner;

    public TimeoutTask(ProviderState owner, ResultListener listener) {
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public final void run() {
        synchronized (this.owner.lock) {
            if (!this.owner.done) {
                DeviceInfo.getInstance().vendorStatus = 10L;
                this.listener.onResult(4);
                this.owner.done = true;
            }
        }
    }
}
