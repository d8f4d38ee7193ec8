/*
 * Reads the shared DeviceInfo instance under its class lock, calls clearIds on it, and supplies an
 * empty string as the id.
 */
package com.tencent.tdm.qimei.idsource;

import com.tencent.tdm.qimei.device.DeviceInfo;

public final class ClearIdProvider implements IdSource {
    @Override
    public final String getId() {
        DeviceInfo info;
        synchronized (DeviceInfo.class) {
            info = DeviceInfo.instance;
        }
        info.clearIds();
        return "";
    }
}
