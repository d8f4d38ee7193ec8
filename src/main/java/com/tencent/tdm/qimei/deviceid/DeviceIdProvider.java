/*
 * Implements DeviceIdCallback for Coolpad devices. init builds a ServiceBinder around the context,
 * and start queues BindTask on ThreadScheduler. Once DeviceIdServiceConnection stores the service,
 * or the bind is refused, notifyOaid queries OAID and VAID and hands them to the VendorManager.
 * The ServiceBinder is the shared state: its bound flag drives stop, and its service field decides
 * whether ids can be fetched. init must run before start.
 */
package com.tencent.tdm.qimei.deviceid;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.tdm.oaid2.VendorManager;
import com.tencent.tdm.qimei.oaid.DeviceIdCallback;
import com.tencent.tdm.qimei.thread.ThreadScheduler;

public final class DeviceIdProvider implements DeviceIdCallback {//回调的内容是OAID
    public final BindTask bindTask = new BindTask(this);//创建了一个BindTask类的实例，用于执行后台任务，这里指绑定服务的任务。BindTask类是一个实现了Runnable接口的类，它的run()方法中使用bindService方法来绑定服务

    public VendorManager vendorManager;//VendorManager对象，用于接收OAID回调

    public ServiceBinder binder;
    @Override
    public void init(Context context, VendorManager manager) {
        vendorManager = manager;
        // ServiceBinder throws NullPointerException on a null context, leaving vendorManager set
        // but binder unchanged.
        this.binder = new ServiceBinder(context, this);
    }

    @Override
    public void start() {

        ThreadScheduler.instance.schedule(this.bindTask);
    }//开始异步绑定

    @Override
    public void stop() {
        ServiceBinder holder = this.binder;
        if(holder != null && holder.context != null) {
            // Unbinds only when bindService had accepted the request, and swallows unbind errors
            // so the state below is still cleared.
            if(holder.bound) {
                try {
                    holder.context.unbindService(holder.connection);
                }
                catch(Exception unused_ex) {
                }

                // With service cleared, a later notifyOaid reports supported false and empty ids
                // until the service connects again.
                holder.bound = false;
                holder.service= null;
            }
        }
    }
    @Override
    public boolean isSupported() {
        // Returns false unconditionally; the per-report result is the supported argument passed to
        // callbackOaid.
        return false;
    }

    //回调OAID和VAID给VendorManager对象
    public void notifyOaid() {
        boolean supported;
        // Without a VendorManager nothing is queried or reported.
        if(vendorManager != null) {
            ServiceBinder holder = binder;
            // supported is true only while a service interface is held; a refused bind, a
            // disconnect or stop gives false.
            supported = holder != null && holder.service != null;
            String oaid;
            if (holder != null && holder.service != null) {
                Context context = holder.context;
                if (context == null) {
                    throw new IllegalArgumentException("Context is null, must be new SxCore first");
                }
                String packageName = context.getPackageName();
                oaid = null;
                if (!TextUtils.isEmpty(packageName)) {
                    try {
                        IDeviceIdManager service = holder.service;
                        if (service != null) {
                            // DeviceIdProxy already turns a RemoteException into null; this catch
                            // covers runtime exceptions such as those rethrown by readException.
                            oaid = ((DeviceIdProxy) service).getOaid(packageName);
                        }
                    } catch (Exception e) {
                        oaid = null;
                    }
                }
                // A null from the proxy or the catch becomes an empty string, so callbackOaid
                // never receives null.
                if(oaid == null) {
                    oaid = "";
                }
            } else {
                oaid = "";
            }

            // VAID is fetched by the same steps and fallbacks as OAID, reading the holder's
            // service again.
            holder = binder;
            String vaid;
            if(holder != null && holder.service != null) {
                Context context = holder.context;
                if (context == null) {
                    throw new IllegalArgumentException("Context is null, must be new SxCore first");
                }
                String packageName = context.getPackageName();
                vaid = null;
                if (!TextUtils.isEmpty(packageName)) {
                    try {
                        IDeviceIdManager service = holder.service;
                        if (service != null) {
                            vaid = ((DeviceIdProxy) service).getVaid(packageName);
                        }
                    } catch (Exception e) {
                    }
                }
                if(vaid == null) {
                    vaid = "";
                }
            }else {
                vaid = "";
            }
            // Passes false as the last argument. For example, a refused bind gives
            // callbackOaid(false, "", "", false).
            this.vendorManager.callbackOaid(supported, oaid, vaid, false);
        }
    }
    @Override
    public void reset() {

    }
}
