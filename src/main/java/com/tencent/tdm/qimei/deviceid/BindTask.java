/*
 * Runs the bind request for the Coolpad device id service on a scheduler thread after
 * DeviceIdProvider.start queues it. It reads the provider's ServiceBinder and stores in bound
 * whether bindService accepted the request. If the request is refused, it tells the provider at
 * once, so ids are still reported.
 */
package com.tencent.tdm.qimei.deviceid;

import android.content.ComponentName;
import android.content.Intent;

public final class BindTask implements Runnable {
    //服务绑定任务类，用于在后台线程中执行服务绑定操作，并处理失败情况。
    public final DeviceIdProvider service;

    public BindTask(DeviceIdProvider provider) {
        service = provider;
    }

    @Override
    //创建了一个Intent意图对象，用于发起绑定目标服务的请求。
    //这里通过 Intent.setComponent()方法设置目标服务的包名和类名，
    // 即 "com.coolpad.deviceidsupport/com.coolpad.deviceidsupport.DeviceIdService"。
    public void run() {//使用bindService方法来绑定服务
        DeviceIdProvider delegate = this.service;
        // binder is assigned only in DeviceIdProvider.init, so if this task runs before init it
        // does nothing.
        if(delegate.binder != null) {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.coolpad.deviceidsupport", "com.coolpad.deviceidsupport.DeviceIdService"));
            ServiceBinder holder = delegate.binder;
            holder.bound = holder.context.bindService(intent, holder.connection, 1);//标志1表示自动创建服务（如果没有运行中的服务实例）。
            // 这个方法返回一个布尔值，表示是否成功发起了绑定服务的请求。注意，这个值并不代表服务是否已经绑定，因为绑定是一个异步的过程。
            if(!holder.bound && holder.callback != null) {
                // A refused bind brings no connection callback, so notifyOaid is called here and
                // reports supported false with empty ids.
                delegate = holder.callback;
                delegate.notifyOaid();
            }
        }
    }
}
