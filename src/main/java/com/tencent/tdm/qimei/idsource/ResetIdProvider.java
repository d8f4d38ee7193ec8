/*
 * Reads the shared DeviceInfo instance under its class lock, calls resetIds on it, and supplies an
 * empty string.
 */
package com.tencent.tdm.qimei.idsource;

import com.tencent.tdm.qimei.device.DeviceInfo;

public final class ResetIdProvider implements IdSource {
    @Override
    public final String getId() {
        DeviceInfo info;
        synchronized (DeviceInfo.class) {
            info = DeviceInfo.instance;
        }
        info.resetIds();
        return "";
    }
}
