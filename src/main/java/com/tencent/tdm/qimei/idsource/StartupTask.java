/*
 * Runs a vendor-info prefetch for one ProviderState and reports an int result code to a
 * ResultListener. When prefetch or collection is off, the policy blocks vendor info, or the
 * is_first value is empty, it reports 2 at once. Otherwise it arms a TimeoutTask, then either
 * starts a VendorManager lookup through a VendorCallback or, with a vendor id already known,
 * reports 2 itself. The owner's lock and done flag decide whether that report or the timeout's
 * report reaches the listener.
 */
package com.tencent.tdm.qimei.idsource;

import android.os.SystemClock;
import android.text.TextUtils;

import com.tencent.tdm.oaid2.VendorManager;
import com.tencent.tdm.qimei.callback.ResultListener;
import com.tencent.tdm.qimei.collect.CollectItem;
import com.tencent.tdm.qimei.collect.CollectPolicy;
import com.tencent.tdm.qimei.config.ConfigManager;
import com.tencent.tdm.qimei.device.DeviceEnv;
import com.tencent.tdm.qimei.device.DeviceInfo;
import com.tencent.tdm.qimei.device.VendorCallback;
import com.tencent.tdm.qimei.settings.SdkConfig;
import com.tencent.tdm.qimei.storage.AppStorage;
import com.tencent.tdm.qimei.task.TaskExecutor;

public final class StartupTask implements Runnable {
    public final ResultListener listener;
    public final ProviderState owner;

    public StartupTask(ProviderState owner, ResultListener listener) {
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public final void run() {
        String isFirst = AppStorage.getInstance(this.owner.key).getString("is_first");
        SdkConfig config = ConfigManager.getInstance(this.owner.key).config;
        if (config.prefetchEnabled && config.collectEnabled
                && CollectPolicy.isAllowed(CollectItem.VENDOR_INFO, config.itemFilter) && !TextUtils.isEmpty(isFirst)) {
            // Collection must be allowed either globally or for this key; if neither holds, result
            // 5 is reported and no timeout is scheduled.
            if (!DeviceEnv.isCollectAllowed() && !DeviceEnv.isCollectAllowedFor(this.owner.key)) {
                this.listener.onResult(5);
                return;
            }
            // done is cleared before the timeout is armed, so a flag left set by an earlier run
            // does not silence this run's timeout.
            this.owner.done = false;
            // reports a timeout if the vendor lookup has not answered in time
            TaskExecutor.getInstance().schedule(10000L, new TimeoutTask(this.owner, this.listener));
            DeviceInfo info;
            synchronized (DeviceInfo.class) {
                info = DeviceInfo.instance;
            }
            TaskHolder holder = new TaskHolder(this.owner, this.listener);
            // A lookup starts only when no vendor id is known yet; a known id ends the prefetch at
            // once, as an answer would, so the timeout finds it done.
            if (info.vendorId == null) {
                info.vendorRequestTime = SystemClock.elapsedRealtime();
                new VendorManager().getVendorInfo(info.context, new VendorCallback(info, holder));
            } else {
                synchronized (this.owner.lock) {
                    if (!this.owner.done) {
                        this.listener.onResult(2);
                        this.owner.done = true;
                    }
                }
            }
            return;
        }
        // This early path reports without touching done or the lock.
        this.listener.onResult(2);
    }
}
