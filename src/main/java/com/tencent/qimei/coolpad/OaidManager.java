/*
 * Coolpad implementation of the OAID lifecycle. init creates a DeviceIdConnector, start hands the
 * callback handler to TaskRunner.execute, and stop unbinds the service if the connector is marked
 * connected. When the service connection reports in, notifyOaidCallback fetches OAID and VAID
 * through the connector's service and passes them to the VendorManager with an availability flag.
 * The getters return an empty string instead of null when the service is absent, the package name
 * is empty, or the call fails.
 */
package com.tencent.qimei.coolpad;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.oaid2.VendorManager;
import com.tencent.qimei.oaid.OaidLifecycle;
import com.tencent.qimei.task.executor.TaskRunner;

public final class OaidManager implements OaidLifecycle {
    public DeviceIdConnector connector;
    public VendorManager vendorManager;
    public final OaidCallbackHandler callbackHandler = new OaidCallbackHandler(this);

    @Override
    public final void init(Context context, VendorManager manager) {
        vendorManager = manager;
        connector = new DeviceIdConnector(context, this);
    }

    @Override
    public final void start() {
        TaskRunner.execute(callbackHandler);
    }

    @Override
    public boolean isAvailable() {
        return false;
    }

    @Override
    public void stop() {
        // Copied to a local so the null checks and the unbind all act on the same connector.
        DeviceIdConnector connector = this.connector;
        if (connector != null && connector.context != null && connector.connected) {
            try {
                connector.context.unbindService(connector.connection);
            } catch (Exception ignored) {
            } finally {
                // Reset in finally so that an unbind whose exception is ignored still leaves the
                // connector marked disconnected with no service.
                connector.connected = false;
                connector.service = null;
            }
        }
    }

    @Override
    public void release() {
    }

    public void notifyOaidCallback() {
        VendorManager vendorManager = this.vendorManager;
        if (vendorManager == null) {
            return;
        }
        DeviceIdConnector connector = this.connector;
        // When either the connector or its service is null, available is false and both getters
        // return empty strings.
        boolean available = connector != null && connector.service != null;
        vendorManager.callbackOaid(available, getOaid(connector), getVaid(this.connector), false);
    }

    private String getOaid(DeviceIdConnector connector) {
        if (connector == null || connector.service == null) {
            return "";
        }
        Context context = connector.context;
        if (context == null) {
            throw new IllegalArgumentException("Context is null, must be new SxCore first");
        }
        String packageName = context.getPackageName();
        String result = null;
        if (!TextUtils.isEmpty(packageName)) {
            try {
                // Read again because onServiceDisconnected can clear the field between the check
                // above and this call.
                DeviceIdManager service = connector.service;
                if (service != null) {
                    // If the stored service is not a DeviceIdProxy, the cast throws
                    // ClassCastException, which the catch below turns into an empty result.
                    result = ((DeviceIdProxy) service).getOaid(packageName);
                }
            } catch (Exception ignored) {
                result = null;
            }
        }
        return result != null ? result : "";
    }

    private String getVaid(DeviceIdConnector connector) {
        if (connector == null || connector.service == null) {
            return "";
        }
        Context context = connector.context;
        if (context == null) {
            throw new IllegalArgumentException("Context is null, must be new SxCore first");
        }
        String packageName = context.getPackageName();
        String result = null;
        if (!TextUtils.isEmpty(packageName)) {
            try {
                DeviceIdManager service = connector.service;
                if (service != null) {
                    // Same cast as in getOaid; a failure is swallowed and leaves result null, so
                    // the method returns an empty string.
                    result = ((DeviceIdProxy) service).getVaid(packageName);
                }
            } catch (Exception ignored) {
            }
        }
        return result != null ? result : "";
    }
}
