/*
 * Binds to a vendor service found by intent action among system apps and keeps an IVendorService
 * handle for the bridges. bind resolves the action, stores the Application and BindCallback, and
 * binds with BIND_AUTO_CREATE. When the connection arrives, ServiceConnectionImpl builds the
 * interface, registers a token binder, marks the game as foreground, starts activity tracking and
 * only then runs the BindCallback. ForegroundTracker then reports foreground state on each
 * activity start and stop, and a disconnect drops the handle and stops the tracking. The
 * constructor's mode picks the action and interface descriptor.
 */
package com.belmeno.mgpa.vendor.utils;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Binder进程间通信连接厂商sdk
 * 公共代码
 *
 */
public final class VendorServiceConnector {
    // 待连接的服务 名称
    public String bindVendorService = null;

    // 待连接的 服务binder对应的接口对象名称
    public String serviceInterface = null;

    public Application application;

    // 注册成功之后回调
    public BindCallback bindCallback = null;

    public IVendorService service = null;

    public final Binder token = new Binder();

    /**
     * The service's support state as the standard binder bridges last read it; starts at -1 and is
     * not changed in this class.
     */
    public int connectionState = -1;

    /**
     * @param mode 为 1 时连接 tgpa v1 服务, 否则连接 vendorsdk v2 服务
     */
    public VendorServiceConnector(int mode) {
        if (1 == mode) {
            bindVendorService = "com.tencent.tgpa.SERVER";
            serviceInterface = "com.tencent.tgpa.v1_0.ITGPAServer";
        } else {
            bindVendorService = "com.belmeno.mgpa.VENDORSDK_SERVER";
            serviceInterface = "com.belmeno.mgpa.vendorsdk.v2_0.ITGPAServer";
        }
    }

    /**
     * activity 切前台和退后台回调
     */
    public final ForegroundTracker activityCallbacks = new ForegroundTracker();

    /**
     * Keeps the started activities in a list and tells the service whether that list is non-empty.
     * Only start and stop events change anything; the other lifecycle hooks are empty.
     */
    public final class ForegroundTracker implements Application.ActivityLifecycleCallbacks {
        public final ArrayList<Activity> activities = new ArrayList<>();

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
            activities.add(activity);
            if (null != service) {
                try {
                    service.setForeground(!activities.isEmpty());
                } catch (RemoteException e) {
                    // 忽略远程调用异常
                }
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // Removes only the first entry whose local class name matches. For example, starting
            // A, A and B and then stopping one A leaves A and B, so the service still sees
            // foreground.
            Iterator<Activity> iterator = activities.iterator();
            while (iterator.hasNext()) {
                final Activity next = iterator.next();
                if (next.getLocalClassName().equals(activity.getLocalClassName())) {
                    iterator.remove();
                    break;
                }
            }
            if (null != service) {
                try {
                    service.setForeground(!activities.isEmpty());
                } catch (RemoteException e) {
                    // 忽略远程调用异常
                }
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }

    /**
     * 连接状态回调
     */
    public final ServiceConnectionImpl connection = new ServiceConnectionImpl();

    public final class ServiceConnectionImpl implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder serviceBinder) {
            // The chained assignment sets the static descriptor field to this connector's
            // interface name before the lookup below uses it. With connectors in both modes, the
            // one that connects last sets the value.
            String descriptor = IVendorService.VendorServiceDescriptor.descriptor = serviceInterface;
            if (serviceBinder == null) {
                service = null;
            } else {
                IInterface local = serviceBinder.queryLocalInterface(descriptor);
                // A binder from this process returns its own interface object, while a remote
                // binder is wrapped in the Proxy.
                service = local instanceof IVendorService
                        ? (IVendorService) local
                        : new IVendorService.VendorServiceDescriptor.Proxy(serviceBinder);
            }
            if (null != service) {
                try {
                    // A RemoteException in any of these three calls skips the calls after it in
                    // the try. Lifecycle registration and the BindCallback still run afterwards.
                    LogUtil.print("binder action: %s , aidl version: %s", bindVendorService, service.getInterfaceVersion());
                    service.registerToken(token);
                    service.setForeground(true);
                } catch (RemoteException e) {
                    LogUtil.error("vendor binder run remote exception!");
                }
                //activity 退后台回调
                application.registerActivityLifecycleCallbacks(activityCallbacks);
                if (bindCallback != null) {
                    bindCallback.bindCallBack();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            LogUtil.print("vendor binder ipc disconnected!");
            // Only the handle and activity tracking are dropped; bindCallback and the binding
            // itself are kept, so onServiceConnected can run again if the system reconnects.
            service = null;
            application.unregisterActivityLifecycleCallbacks(activityCallbacks);
        }
    }

    /**
     * 开始连接服务
     *
     * @param context  上下文
     * @param callback 连接回调
     */
    public void bind(final Context context, final BindCallback callback) {
        application = (Application) context.getApplicationContext();
        bindCallback = callback;
        final Intent intent = new Intent(bindVendorService);
        ComponentName component = null;
        // MATCH_SYSTEM_ONLY limits matches to system apps. When several match the first is used;
        // with none, nothing is bound and the BindCallback never runs.
        List<ResolveInfo> listS = application.getPackageManager()
                .queryIntentServices(intent, PackageManager.MATCH_SYSTEM_ONLY);
        if (listS != null && listS.size() > 0) {
            final ResolveInfo serviceResolve = listS.get(0);
            component = new ComponentName(serviceResolve.serviceInfo.packageName,
                    serviceResolve.serviceInfo.name);
        } else {
            LogUtil.print("can't find vendor server in this device!");
        }
        if (null != component) {
            Intent binderService = new Intent(intent);
            binderService.setComponent(component);
            try {
                application.bindService(binderService, connection, Context.BIND_AUTO_CREATE);
            } catch (Exception e) {
                LogUtil.error("bind vendor service failed!");
            }
        }
    }
}
