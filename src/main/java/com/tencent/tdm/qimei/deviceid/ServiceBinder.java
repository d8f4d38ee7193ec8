/*
 * Holds the state one binding shares among BindTask, DeviceIdServiceConnection and
 * DeviceIdProvider: the context, the bound flag, the connection and the current service.
 */
package com.tencent.tdm.qimei.deviceid;

import android.content.Context;

public final class ServiceBinder {
    public volatile boolean bound;
    public final Context context;
    public final DeviceIdProvider callback;
    public final DeviceIdServiceConnection connection;//这个类的实例是一个接口对象，实现了ServiceConnection接口，用于监听Service的连接和断开
    //context: 上下文对象，用于调用bindService方法和获取应用信息
    //callback: 回调对象，用于通知服务连接成功或失败

    public IDeviceIdManager service;
    public ServiceBinder(Context context, DeviceIdProvider provider) {
        super();
        this.bound = false;
        if (context == null) {
            throw new NullPointerException("context can not be null");
        }

        this.context = context;
        this.callback = provider;
        this.connection = new DeviceIdServiceConnection(this, provider);
    }
}
