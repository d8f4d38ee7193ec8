package com.tencent.tdm.oaid2;

import android.content.Context;

import com.tencent.tdm.qimei.device.VendorCallback;
import com.tencent.tdm.qimei.deviceid.DeviceIdProvider;
import com.tencent.tdm.qimei.oaid.DeviceIdCallback;

/**
 * The vendor id lookup: keeps what the vendor's OAID source reports, like the first-party
 * VendorManager, and hands it to the lookup's callback. The Coolpad service is the one source
 * this package holds; on other devices its bind fails and the lookup answers with empty ids.
 */
public class VendorManager extends com.tencent.oaid2.VendorManager {
    private DeviceIdCallback source;
    private VendorCallback callback;

    public void getVendorInfo(Context context, VendorCallback callback) {
        this.callback = callback;
        source = new DeviceIdProvider();
        source.init(context, this);
        source.start();
    }

    @Override
    public void callbackOaid(boolean supported, String oaid, String vaid, boolean limited) {
        super.callbackOaid(supported, oaid, vaid, limited);
        // One answer per lookup: the source's bind is released once the ids are in.
        if (source != null) {
            source.stop();
        }
        if (callback != null) {
            callback.onVendorInfo(this);
        }
    }
}
