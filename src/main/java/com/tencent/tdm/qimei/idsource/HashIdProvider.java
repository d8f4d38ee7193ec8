/*
 * Returns the shared DeviceInfo instance's vendorId, read under the DeviceInfo class lock, or an
 * empty string when that field is null.
 */
package com.tencent.tdm.qimei.idsource;

import com.tencent.tdm.qimei.device.DeviceInfo;

public final class HashIdProvider implements IdSource {
    @Override
    public final String getId() {
        DeviceInfo info;
        synchronized (DeviceInfo.class) {
            info = DeviceInfo.instance;
        }
        String id = info.vendorId;
        return id == null ? "" : id;
    }
}
