package com.belmeno.mgpa.vendorsdk.v1_0;

import android.content.Context;
import android.os.RemoteException;

import com.belmeno.mgpa.vendor.utils.BindCallback;
import com.belmeno.mgpa.vendor.utils.IVendorService;
import com.belmeno.mgpa.vendor.utils.LogUtil;
import com.belmeno.mgpa.vendor.utils.SystemCallback2;
import com.belmeno.mgpa.vendor.utils.VendorServiceConnector;

/**
 * Client of the phone's TGPA game service, protocol v1 ("com.tencent.tgpa.SERVER"). While the
 * service is not connected, or a call to it fails, the state is -1 (not supported) and answers are
 * null.
 */
public class TGPAManager {
    private final VendorServiceConnector connector;

    public TGPAManager() {
        this(1);
    }

    /**
     * @param mode the protocol, as VendorServiceConnector takes it
     */
    protected TGPAManager(int mode) {
        connector = new VendorServiceConnector(mode);
    }

    public void bind(Context context, BindCallback callback) {
        connector.bind(context, callback);
    }

    public int getSupportState() {
        IVendorService service = connector.service;
        try {
            return service == null ? -1 : service.getSupportState();
        } catch (RemoteException e) {
            LogUtil.error("tgpa binder getSupportState failed!");
            return -1;
        }
    }

    public void registerGameCallback(SystemCallback2.Stub callback) {
        IVendorService service = connector.service;
        try {
            if (service != null) {
                service.registerCallback(callback);
            }
        } catch (RemoteException e) {
            LogUtil.error("tgpa binder registerCallback failed!");
        }
    }

    public String getSupportStrategy() {
        IVendorService service = connector.service;
        try {
            return service == null ? null : service.getSupportStrategy();
        } catch (RemoteException e) {
            LogUtil.error("tgpa binder getSupportStrategy failed!");
            return null;
        }
    }

    public void updateGameInfo(String json) {
        IVendorService service = connector.service;
        try {
            if (service != null) {
                service.updateGameInfo(json);
            }
        } catch (RemoteException e) {
            LogUtil.error("tgpa binder updateGameInfo failed!");
        }
    }

    public String getSystemData(int key, String data) {
        IVendorService service = connector.service;
        try {
            return service == null ? null : service.getSystemData(key, data);
        } catch (RemoteException e) {
            LogUtil.error("tgpa binder getSystemData failed!");
            return null;
        }
    }
}
